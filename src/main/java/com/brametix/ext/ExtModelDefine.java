/*
 * Names each external model's files; ExtModuleManager matches a requested name against these to
 * build its download URL.
 */
package com.brametix.ext;

/**
 * 외부 모델 파일 이름
 */
public enum ExtModelDefine {
	CAFFE_FACE("face_deploy.prototxt", "face_net.caffemodel")
	, CAFFE_GENGER("gender_deploy.prototxt", "gender_net.caffemodel")
	, ARC_FACE(null, "arcface.onnx")
	;

	/**
	 * null for ARC_FACE, so only that model's file name can match.
	 */
	String protoFileName;
	String modelFileName;

	ExtModelDefine(String protoFileName, String modelFileName) {
		this.protoFileName = protoFileName;
		this.modelFileName = modelFileName;
	}

	public String getProtoFileName() {
		return protoFileName;
	}

	public String getModelFileName() {
		return modelFileName;
	}
}
