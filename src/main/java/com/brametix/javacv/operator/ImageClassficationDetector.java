/*
 * Classifies one image with an ONNX network and prints the score for each class, then the index
 * and value of the best score. The constructor loads the network from the application model
 * directory. detect resizes the image, turns it into a blob, runs the network and scans the output
 * row. main decodes a single file into a Mat and passes it to detect.
 */
package com.brametix.javacv.operator;

import com.brametix.config.AppDirConfig;
import com.brametix.javacv.util.JavaCVConverter;
import com.brametix.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;

import org.bytedeco.javacpp.indexer.FloatIndexer;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_dnn;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Scalar;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_dnn.Net;

public class ImageClassficationDetector {
	
	/**
	 * Set once in the constructor through initNet; detect dereferences it without a check.
	 */
	private Net net;
	public ImageClassficationDetector() {
		initNet();
	}
	
	private void initNet() {
		if(net==null){
			String modelFile = new File(AppDirConfig.getInstance().getModelDirPath(), "resnet50-v2-7.onnx").getAbsolutePath();
			net = opencv_dnn.readNetFromONNX(modelFile);
		}
	}
	
	
	public void detect(Mat orgImage) {
		Size frame_size = new Size(224, 224);
		// The resize writes back into orgImage, so the caller's Mat is left holding the 224x224
		// version after the call.
		opencv_imgproc.resize(orgImage, orgImage, frame_size);
		Scalar mean = new Scalar(0.0);
		// With a zero mean, this factor maps pixels from 0..255 to 0..1, so 255 becomes 1.0. No
		// per-channel normalisation is applied.
		double scalefactor = 1.0 / 255.0;
		boolean swapRB = false;
		boolean crop = false;
		Mat blob = opencv_dnn.blobFromImage(orgImage, scalefactor, frame_size,
                mean,
                swapRB,
                crop,
                opencv_core.CV_32F);
		
		
		
		net.setInput(blob);
		Mat  output = net.forward();
		FloatIndexer srcIndexer = output.createIndexer();
		 
		 float val;
		 // Starting at -1 means the first score above -1 takes the lead; if no score exceeds -1,
		 // maxIndex stays -1.
		 float maxVal=-1;
		 int maxIndex=-1;
		 for( int i = 0; i < 1000; i++)
		  {
		     val = srcIndexer.get(0, i);
		     System.out.println( new BigDecimal(val));
		     if(val>maxVal) {
		    	 maxVal=val;
		    	 maxIndex=i;
		     }
		  }
		 System.out.println( maxIndex+" : "+maxVal);
	
		// Both Mats wrap native memory and are closed here once the scores have been read.
		blob.close();
		output.close();
		
	}
	
	

	public static void main(String args[]) {
		
		String filePath= "Z:\\AI\\TestData\\b.jpg";
		File imgFile =new File(filePath);
		try {
			BufferedImage bi = ImageUtil.getBufferedImage(imgFile);
			Mat mat = JavaCVConverter.toMat(bi);
			ImageClassficationDetector detector = new ImageClassficationDetector();
			detector.detect(mat);
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	

}
