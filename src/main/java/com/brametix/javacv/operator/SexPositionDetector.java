/*
 * Classifies one image into eight labelled categories with an ONNX network and prints each label's
 * score, then the index and value of the best score. The constructor loads the network from the
 * model directory. detect resizes the image, normalises it with per-channel means, runs the
 * network and reads the first output row. main runs it on one decoded file.
 */
package com.brametix.javacv.operator;

import com.brametix.config.AppDirConfig;
import com.brametix.javacv.util.JavaCVConverter;
import com.brametix.util.ImageUtil;
import com.brametix.util.StringUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import org.bytedeco.javacpp.indexer.FloatIndexer;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_dnn;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Scalar;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_dnn.Net;

public class SexPositionDetector {
	
	private Net net;
	/**
	 * Label names indexed by output position. The loop in detect reads exactly these eight
	 * entries.
	 */
	String[] labelArr = { "BlowJob", "Hardcore", "TitJob", "HandJob", "Pussy-licking", "Fingering", "Other", "Solo" };
	
	public SexPositionDetector() {
		initNet();
	}
	
	private void initNet() {
		if(net==null){
			String modelFile = new File(AppDirConfig.getInstance().getModelDirPath(), "SPosition.onnx").getAbsolutePath();
			net = opencv_dnn.readNetFromONNX(modelFile);
		}
	}
	
	
	public void detect(Mat orgImage) {
		Size frame_size = new Size(224, 224);
		// The resize writes back into the caller's Mat.
		opencv_imgproc.resize(orgImage, orgImage, frame_size);
		// blobFromImage subtracts the mean before scaling, so the 0..1 means are given in 0..255
		// pixel units: 255 becomes (255-123.675)/255, about 0.515.
		Scalar mean = new Scalar(0.485 * 255, 0.456 * 255, 0.406 * 255, 0);
		double scalefactor = 1.0 / 255.0;
		// With no channel swap, the three mean values are subtracted from the Mat's channels in
		// their existing order.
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
		 // Starting at -1 means the first score above -1 takes the lead; if none exceeds -1, the
		 // printed index stays -1.
		 float maxVal=-1;
		 int maxIndex=-1;
		 for( int i = 0; i <= 7; i++)
		  {
		     val = srcIndexer.get(0, i);
		     // Left-pads each label to 15 characters so the scores line up in one column.
		     System.out.println(StringUtils.getLPad(labelArr[i], 15, " ")+" : "+val);
		     if(val>maxVal) {
		    	 maxVal=val;
		    	 maxIndex=i;
		     }
		  }
		 System.out.println(maxIndex+" : "+maxVal);
		
		blob.close();
		output.close();
		
	}
	
	

	public static void main(String args[]) {
		
		String filePath= "Z:\\AI\\TestData\\1.jpeg";
		File imgFile =new File(filePath);
		try {
			BufferedImage bi = ImageUtil.getBufferedImage(imgFile);
			Mat mat = JavaCVConverter.toMat(bi);
			SexPositionDetector detector = new SexPositionDetector();
			detector.detect(mat);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}

	
	
	
	
}
