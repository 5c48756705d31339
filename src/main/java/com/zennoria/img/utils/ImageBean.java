/*
 * Carries one image through an upload: the caller fills the stream, source name, type and optional
 * metadata, and after uploadImages the tests read imageName back to find the saved file.
 */
package com.zennoria.img.utils;

import java.io.InputStream;
import java.util.Map;

/**
 * 上传影像信息类。
 * <ul>
 * <li>imageFile 影像文件流</li>
 * <li>srcName 影像源名称</li>
 * <li>imageType 影像类型</li>
 * <li>imageId 影像唯一编号(上传时生成)</li>
 * <li>imageName 影像目标名称(上传时生成)</li>
 * <li>metaData 影像元数据(K-V)</li>
 * </ul>
 *
 */
public class ImageBean {
	/**
	 * In the tests this is a ByteArrayInputStream over content(srcName), or a SequenceInputStream
	 * that delivers those bytes in parts.
	 */
	private InputStream imageFile;	//影像文件流
	private String srcName;	//影像源名称
	private String imageType;	//影像类型
	private String imageId;	//影像唯一编号
	private String imageName;	//影像目标名称
	private Map<String, String> metaData;	//影像元数据

	public InputStream getImageFile() {
		return imageFile;
	}
	public void setImageFile(InputStream imageFile) {
		this.imageFile = imageFile;
	}
	public String getSrcName() {
		return srcName;
	}
	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}
	public String getImageType() {
		return imageType;
	}
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public Map<String, String> getMetaData() {
		return metaData;
	}
	public void setMetaData(Map<String, String> metaData) {
		this.metaData = metaData;
	}
}
