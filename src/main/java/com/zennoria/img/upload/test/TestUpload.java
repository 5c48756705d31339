/*
 * Builds one ImageBean per entry of a fixed local directory, each holding an open input stream,
 * the file name and a fixed type, then hands the list and a map of fixed request parameters to
 * UploadImg.uploadBigImages against two local endpoints and prints the elapsed seconds.
 */
package com.zennoria.img.upload.test;

import com.zennoria.img.service.UploadImg;
import com.zennoria.img.utils.ImageBean;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此类只是一个模拟调用图片上传的实例，主要是如何调用上传模块
 *
 *
 */


public class TestUpload {
	private static  Log log = LogFactory.getLog(TestUpload.class);
	
	public static void main(String[] args) throws Exception{
		File file = new File("E:\\image\\");
		File[] imageFiles = file.listFiles();  //目录中的图片文件
		if(imageFiles == null){	//目录不存在或不是目录
			log.error("影像目录不存在：" + file.getPath());
			return;
		}
		List<ImageBean> imageList = new ArrayList<ImageBean>();
		// The loop runs outside the try, so a subdirectory entry makes FileInputStream throw and
		// main ends with that exception instead of logging it.
		for(File imageFile : imageFiles){
			ImageBean imageBean = new ImageBean();
			imageBean.setImageFile(new FileInputStream(imageFile));
			imageBean.setSrcName(imageFile.getName()); //上传文件名即之后图片名字
			imageBean.setImageType("ye1");//图片节点
			imageList.add(imageBean);
		}
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("sysCode", "gdxt");
		paramMap.put("flwCode", "051002");
		paramMap.put("funCode","khxx");
		paramMap.put("orgCode", "root");
		paramMap.put("operCode", "001");
		paramMap.put("user", "gdxt");
		paramMap.put("psw", "PASSWORD_PLACEHOLDER");
		
		try{
			String IMG_URL="http://127.0.0.1:7001/YZJImage/IImgXmlUpLoadSyn";
			String U_IMG_URL="http://127.0.0.1:7001/YZJImage/ISerFileUp";
			
			long start = System.currentTimeMillis();
			UploadImg uploadImg = new UploadImg(IMG_URL,U_IMG_URL);
			uploadImg.uploadBigImages(imageList, paramMap);
			long end = System.currentTimeMillis();
			// Integer division truncates, so a 2,700 ms upload prints 2.
			System.out.println("上传用时（s）："+((end-start)/1000));
		}catch(Exception e){
			e.printStackTrace();
			log.error(e);
		}
	}
}
