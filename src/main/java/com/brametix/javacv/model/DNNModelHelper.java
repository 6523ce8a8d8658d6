package com.brametix.javacv.model;

import com.brametix.config.AppDirConfig;
import com.brametix.ext.ExtModelDefine;
import com.brametix.ext.ExtModuleEntity;
import com.brametix.ext.ExtModuleManager;

import java.io.File;

import org.bytedeco.opencv.global.opencv_dnn;
import org.bytedeco.opencv.opencv_dnn.Net;
import org.eclipse.swt.widgets.Display;

/**
 * Loads DNN models from the model directory and downloads missing ones on demand.
 */
public class DNNModelHelper {
		
	
	public static Net getNetForFace() {
		
		String protoFile = getModelFilePath(ExtModelDefine.CAFFE_FACE.getProtoFileName());
		String modelFile = getModelFilePath(ExtModelDefine.CAFFE_FACE.getModelFileName());
		
		return opencv_dnn.readNetFromCaffe(protoFile, modelFile);
	}

	
	public static Net getNetForGender() {
		
		String protoFile = getModelFilePath(ExtModelDefine.CAFFE_GENGER.getProtoFileName());
		String modelFile = getModelFilePath(ExtModelDefine.CAFFE_GENGER.getModelFileName());
		
		return opencv_dnn.readNetFromCaffe(protoFile, modelFile);

	}
	
	/**
	 * Returns null if the module is unknown or the file is still missing after the download
	 * attempt.
	 */
	public static String getArcFaceModelPath() {
		
		File moduleFile = ExtModuleManager.getModuleFile(ExtModelDefine.ARC_FACE.getModelFileName());
	
		if(moduleFile == null) return null;
		if(!moduleFile.exists()){
			ExtModuleEntity module = ExtModuleManager.getModule(ExtModelDefine.ARC_FACE.getModelFileName());
			if(module == null) return null;
			// syncExec runs the download on the SWT UI thread and blocks until it finishes, so the
			// file is rechecked only afterwards.
			Display.getDefault().syncExec(() -> {
				ExtModuleManager.downloadModule(ExtModelDefine.ARC_FACE.getModelFileName());
			});
			moduleFile = ExtModuleManager.getModuleFile(ExtModelDefine.ARC_FACE.getModelFileName());
		}
		
		return moduleFile != null && moduleFile.exists()? moduleFile.getAbsolutePath() : null;
	}
	
	
	/**
	 * Not synchronized: a lock held while waiting on the UI thread would deadlock a UI thread that
	 * asks for a model too. Downloads run one at a time on the UI thread, and one that an earlier
	 * download made is not repeated. The path is returned whether or not the download produced the
	 * file; null is returned only on an exception.
	 */
	private static String getModelFilePath(String fileName) {
		
		try {
			String modelDir = AppDirConfig.getInstance().getModelDirPath();
			File modelFile = new File(modelDir, fileName);
			if(!modelFile.exists()) {
				
            	// Download Model
				Display.getDefault().syncExec(() -> {
					if(!modelFile.exists()) ExtModuleManager.downloadModule(fileName);
				});
			}
			return modelFile.getAbsolutePath();
		}catch(Exception e) {
			e.printStackTrace();
		}
	     return null;
	}
}
