/*
 * Uploads a batch of image files to an image server in three HTTP phases, using instance fields as
 * state shared between the steps. Each upload method first validates the caller's parameters and
 * stores them in fields. It then builds an XML declaration of the batch with createXml and posts
 * it with sendXml. The server's XML reply supplies the system code, batch code and file names used
 * to address each file upload. A final request with isfinish=1 decides the result: "1" gives true,
 * "0" throws, and any other body gives false.
 */
package com.zennoria.img.service;

import com.zennoria.img.utils.DateUtil;
import com.zennoria.img.utils.DecodeTools;
import com.zennoria.img.utils.ImageBean;
import com.zennoria.img.utils.StringUtil;
import com.zennoria.img.utils.UUID32;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 影像上传类
 */
public class UploadImg {
	
	private static Log log = LogFactory.getLog(UploadImg.class);
	/**
	 * Endpoint that receives the XML batch declaration in sendXml; the constructor replaces this
	 * value.
	 */
	private String IMG_URL = "http://203.0.113.10:7001/YZJImage/IImgXmlUpLoadSyn";
	/**
	 * Base address for the per-file uploads and the final confirmation; each upload method appends
	 * its own query string to it.
	 */
	private String U_IMG_URL = "http://203.0.113.10:7001/YZJImage/ISerFileUp";
	/**
	 * 
	 * 动态创建影像上传地址
	 * 
	 * 
	 */
	public UploadImg(String IMG_URL, String U_IMG_URL){
		// The only constructor overwrites both field initializers, so those defaults never take
		// effect.
		this.IMG_URL = IMG_URL;
		this.U_IMG_URL = U_IMG_URL;
	}
	
	
	/**
	 * Set once per upload call; the same instant goes into three XML time elements and into the
	 * scantime query parameter.
	 */
	private Date scanTime = null;	//扫描时间
	/**
	 * A fresh value per upload call, written into the XML batch_code element.
	 */
	private String batchCode = null;	//批次号码
	private String sysCode = null;	//系统号
	private String funCode = null;	//功能号
	private String flwCode = null;	//业务流水号
	private String orgCode = null;  //机构号
	private String operCode = null; //操作员号
	/**
	 * Only uploadBigImages requires and sets user and psw; createXml writes both into property
	 * elements of the system header.
	 */
	private String  user = null;	//用户
	private String psw = null;		//密码
	
	
	
	/**
	 * 影像上传
	 * 
	 * @param imageList
	 * @param paramMap
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean uploadImages(List<ImageBean> imageList, Map<String, String> paramMap) throws Exception {
		// A new connection manager and client are created on every call, so nothing is pooled
		// across uploads.
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpClient fileClient = new HttpClient(connectionManager);
		// 30000 ms is a 30-second socket read timeout for each file POST.
		fileClient.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, new Integer(30000));	//设置读数据超时时间(单位毫秒)
		fileClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");	//设置内容字符集
		
		// Stays false unless the final confirmation body is exactly "1".
		boolean flag = false;
		
		//初始化系统字段
		sysCode = paramMap.get("sysCode");
		// The checks run in a fixed order, and the first missing value throws before any network
		// traffic happens.
		if(!StringUtil.strIsNotNull(sysCode) ){
			throw new RuntimeException("系统号不能为空!!");
		}
		
		funCode = paramMap.get("funCode");
		if(!StringUtil.strIsNotNull(funCode) ){
			throw new RuntimeException("功能号不能为空!!");
		}
		
		orgCode = paramMap.get("orgCode");
		if(!StringUtil.strIsNotNull(orgCode) ){
			throw new RuntimeException("机构号不能为空!!");
		}
		
		operCode = paramMap.get("operCode");
		if(!StringUtil.strIsNotNull(operCode) ){
			throw new RuntimeException("操作员编号不能为空!!");
		}
		
		flwCode = paramMap.get("flwCode");
		if(!StringUtil.strIsNotNull(flwCode) ){
			throw new RuntimeException("业务流水号不能为空!!");
		}
				
		/**
		 * 1: 对imageList进行校验
		 */
		if (imageList == null || imageList.size() == 0) {
			throw new RuntimeException("未添加影像信息!!");
		}
		/**
		 * 2: 生成上传影像批次号,并且影像上传到服务器
		 */
		batchCode = UUID32.getUUID();
		// The batch code and scan time must be set before createXml, which reads them from the
		// fields.
		scanTime = new Date();
		
		//生成上传影像xml报文
		String xml = createXml(imageList);
		
		//发送xml报文到影像服务器,获取xml返回报文
		String result = sendXml(xml);	
		
		//解析xml返回报文,拼接获取上传影像URL
		Document dom = DecodeTools.stringToDom(result);	//将字符串转换为DOM
		String uploadUrl = U_IMG_URL;	//初始化影像上传地址
		
		//获取返回报文里的相关参数
		String sysCode = XPathAPI.selectSingleNode(dom, "/message/response/properties/property[@code='syscode']").getTextContent();
		// Together with the syscode above, this is read from the server reply into a local
		// variable that shadows the field, so the URL carries the reply's values rather than the
		// ones that were sent.
		String batchCode = XPathAPI.selectSingleNode(dom, "/message/response/lists/list/@batchcode").getNodeValue();
		
		//拼装上传影像URL
		uploadUrl += "?method=trans_res";

		uploadUrl += "&syscode=" + sysCode;
		uploadUrl += "&batchcode=" + batchCode;

		// The formatted scan time is URL-encoded as UTF-8 so that the formatter's output travels
		// intact in the query string.
		uploadUrl += "&scantime=" +
				URLEncoder.encode(DateUtil.dateToString(scanTime, null), "UTF-8");	//扫描时间
		
		String appUrl;
		//解析返回影像urlList，并挨个上传
		NodeList imageNodeList = XPathAPI.selectNodeList(dom, "//response/lists/list/row/item[@code='name']");
		// Iterates the file names in the order the server's reply lists them, not the order of
		// imageList.
		for(int i=0; i< imageNodeList.getLength(); i++){
			appUrl = "";
			String imageName = imageNodeList.item(i).getTextContent();
			// appUrl is reset for each name, so every request carries exactly one filename
			// parameter.
			appUrl += "&filename=" + imageName;
			
			// Matching works because createXml has already written each bean's generated name back
			// into it; a name with no matching bean is skipped without any request.
			for (ImageBean imageBean : imageList) {
				if (imageName.equals(imageBean.getImageName())) {
					//获取影像文件流
					InputStream fis = imageBean.getImageFile();
					byte[] bytes = IOUtils.toByteArray(fis);
					// The whole file is held in memory and MIME Base64-encoded, which inserts line
					// breaks into the text sent as the form field.
					String fileStr = Base64.getMimeEncoder().encodeToString(bytes);
					//creat post request
					PostMethod filePost = new PostMethod(uploadUrl+appUrl);
					//set file
					NameValuePair filePair = new NameValuePair("file", fileStr);
					// Sent as the single form parameter named file in the POST body.
					filePost.addParameter(filePair);

					//send post
					int status = fileClient.executeMethod(filePost);
					String res = filePost.getResponseBodyAsString();
					//返回“0”或应答状态不是200表示上传不成功，直接结束；返回“1”继续上传
					if("0".equals(res) || status != HttpURLConnection.HTTP_OK){
						log.error("上传失败，结束上传");
						filePost.releaseConnection();	//关闭连接，释放资源
						fis.close();	//关闭文件流
						throw new Exception("上传失败，结束上传");
					}
					filePost.releaseConnection();	//关闭连接，释放资源
					fis.close();	//关闭文件流
				} 
			}
		}
		// Closes pooled connections that sit idle once all file posts are done.
		fileClient.getHttpConnectionManager().closeIdleConnections(0);
		//发送最终确认
		URL url = new URL(uploadUrl+"&isfinish=1");
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
	    conn.connect();
	    // The body is compared exactly, so surrounding whitespace or a newline would match neither
	    // "0" nor "1".
	    String res = IOUtils.toString(conn.getInputStream());	//"0"表示影像处理错误,"1"表示正确
	    log.info("res:" + res);
		// Three outcomes: "0" throws, "1" returns true, and anything else returns false without an
		// exception.
		if("0".equals(res)){
			log.error("上传失败，结束上传");
			
			throw new Exception("上传失败，结束上传");
		}else if("1".equals(res)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 大影像上传
	 * 
	 * @param imageList
	 * @param paramMap
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean uploadBigImages(List<ImageBean> imageList, Map<String, String> paramMap) throws Exception {
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpClient fileClient = new HttpClient(connectionManager);
		fileClient.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, new Integer(30000));	//设置读数据超时时间(单位毫秒)
		fileClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");	//设置内容字符集
		
		boolean flag = false;
		
		//初始化系统字段
		sysCode = paramMap.get("sysCode");
		if(!StringUtil.strIsNotNull(sysCode) ){
			throw new RuntimeException("系统号不能为空!!");
		}
		
		funCode = paramMap.get("funCode");
		if(!StringUtil.strIsNotNull(funCode) ){
			throw new RuntimeException("功能号不能为空!!");
		}
		
		orgCode = paramMap.get("orgCode");
		if(!StringUtil.strIsNotNull(orgCode) ){
			throw new RuntimeException("机构号不能为空!!");
		}
		
		operCode = paramMap.get("operCode");
		if(!StringUtil.strIsNotNull(operCode) ){
			throw new RuntimeException("操作员编号不能为空!!");
		}
		
		flwCode = paramMap.get("flwCode");
		if(!StringUtil.strIsNotNull(flwCode) ){
			throw new RuntimeException("业务流水号不能为空!!");
		}
		
		// The account and password are required here, unlike in uploadImages.
		user = paramMap.get("user");
		if(!StringUtil.strIsNotNull(user) ){
			throw new RuntimeException("账号不能为空!!");
		}
		
		psw = paramMap.get("psw");
		if(!StringUtil.strIsNotNull(psw) ){
			throw new RuntimeException("密码不能为空!!");
		}
				
		/**
		 * 1: 对imageList进行校验
		 */
		if (imageList == null || imageList.size() == 0) {
			throw new RuntimeException("未添加影像信息!!");
		}
		/**
		 * 2: 生成上传影像批次号,并且影像上传到服务器
		 */
		batchCode = UUID32.getUUID();
		scanTime = new Date();
		
		//生成上传影像xml报文
		String xml = createXml(imageList);
		
		//发送xml报文到影像服务器,获取xml返回报文（输出时隐藏密码）
		System.out.println("GJC_发送报文：" + xml.replaceAll("(<property code=\"psw\">)[^<]*(</property>)", "$1******$2"));
		// The XML goes through the same sendXml step as in uploadImages.
		String result = sendXml(xml);	
		
		//解析xml返回报文,拼接获取上传影像URL
		Document dom = DecodeTools.stringToDom(result);	//将字符串转换为DOM
		String uploadUrl = U_IMG_URL;	//初始化影像上传地址
		
		//获取返回报文里的相关参数
		String sysCode = XPathAPI.selectSingleNode(dom, "/message/response/properties/property[@code='syscode']").getTextContent();
		String batchCode = XPathAPI.selectSingleNode(dom, "/message/response/lists/list/@batchcode").getNodeValue();
		
		//拼装上传影像URL
		uploadUrl += "?method=trans_res_big";

		// The URL is built as in uploadImages; only the method value trans_res_big differs.
		uploadUrl += "&syscode=" + sysCode;
		uploadUrl += "&batchcode=" + batchCode;

		uploadUrl += "&scantime=" +
				URLEncoder.encode(DateUtil.dateToString(scanTime, null), "UTF-8");	//扫描时间
		
		String appUrl;
		//解析返回影像urlList，并挨个上传
		NodeList imageNodeList = XPathAPI.selectNodeList(dom, "//response/lists/list/row/item[@code='name']");
		for(int i=0; i< imageNodeList.getLength(); i++){
			appUrl = "";
			String imageName = imageNodeList.item(i).getTextContent();
			appUrl += "&filename=" + imageName;
			
			for (ImageBean imageBean : imageList) {
				if (imageName.equals(imageBean.getImageName())) {
					//获取影像文件流
					InputStream fis = imageBean.getImageFile();

					// Each file gets its own HttpURLConnection, and its raw bytes are streamed in
					// the body instead of Base64 text in a form field.
					URL url = new URL(uploadUrl+appUrl);
					OutputStream out = null;	//声明一个输出流
					HttpURLConnection conn = null;
					ByteArrayOutputStream outStream = null;
					conn = (HttpURLConnection) url.openConnection();	//通过给定的URL创建连接
					conn.setDoOutput(true);	//设置是否允许输出流
					conn.setUseCaches(false);	//是否启用缓存
					conn.setRequestMethod("POST");	//设置请求方式
					conn.setRequestProperty("Content-Type", "text/html");	//设置报文主类型
					conn.setRequestProperty("Cache-Control", "no-cache");	//设置缓存机制
					conn.setRequestProperty("Charsert", "UTF-8");	//设置字符集编码
					// A chunk length of 0 selects the default chunk size, so the file length need
					// not be known and the file is never held whole in memory.
					conn.setChunkedStreamingMode(0);//使用分块传输模式
					conn.setConnectTimeout(10000);	//设置连接超时时间（单位：毫秒）
					conn.connect();
					out = conn.getOutputStream();
					int bytes = 0;
					// Each write sends only the bytes the last read returned, at most 10240; full
					// reads of a 25000-byte file would write 10240, 10240 and then 4520.
					byte[] buffer = new byte[10240];	//每次读取流的字节数
					// 一边读一边传送输入流
					while ((bytes = fis.read(buffer)) != -1) {
						out.write(buffer, 0, bytes);
					}
					fis.close();
					// Closing the output stream ends the request body; getResponseCode below then
					// waits for the server's answer.
					out.close();
					String responseTxt = "";
					// The body is read only on status 200; otherwise responseTxt stays empty and
					// the check below fails on the status.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						fis = conn.getInputStream();
						outStream = new ByteArrayOutputStream();
						byte[] data = new byte[1024];
						int count = -1;
						while ((count = fis.read(data, 0, 1024)) != -1) {
							outStream.write(data, 0, count);
						}
						data = null;
						// The response bytes are decoded as UTF-8 and compared whole, so "0" must
						// be the entire body to count as failure.
						responseTxt = new String(outStream.toByteArray(), "UTF-8");
						System.out.println("resposeTxt:"+responseTxt);
						outStream.close();
					}
					
					//返回“0”或应答状态不是200表示上传不成功，直接结束；返回“1”继续上传
					if("0".equals(responseTxt) || conn.getResponseCode() != HttpURLConnection.HTTP_OK){
						log.error("上传失败，结束上传");
						throw new Exception("上传失败，结束上传");
					}
				} 
			}
		}
		fileClient.getHttpConnectionManager().closeIdleConnections(0);
		//发送最终确认
		URL url = new URL(uploadUrl+"&isfinish=1");
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// Allows 60 seconds to read the confirmation, against 10 seconds in uploadImages.
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
	    conn.connect();
	    String res = IOUtils.toString(conn.getInputStream());	//"0"表示影像处理错误,"1"表示正确
	    log.info("res:" + res);
		if("0".equals(res)){
			log.error("上传失败，结束上传");
			
			throw new Exception("上传失败，结束上传");
		}else if("1".equals(res)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 生成影像业务校验xml数据
	 * 
	 * @param imageList
	 * @return
	 * @throws Exception
	 */
	private String createXml(List<ImageBean> imageList) throws Exception {

		/****************** 第一步，构建document ********************/

		// 创建documentBuilderFactory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 创建documentBuilder
		DocumentBuilder builder = dbf.newDocumentBuilder();
		// 创建document
		Document document = builder.newDocument();
		// The document is marked as XML 1.0 and not standalone before any elements are added.
		document.setXmlVersion("1.0");
		document.setXmlStandalone(false);

		// 根节点(message)
		Element messageEl = document.createElement("message");
		// The root message element always carries code trans_res2, whichever upload method calls
		// this.
		messageEl.setAttribute("code", "trans_res2");

		// 消息类型(message_type)
		Element messageTypeEl = document.createElement("message_type");
		messageTypeEl.setTextContent("1");	//传输方式
		messageEl.appendChild(messageTypeEl);

		/************ 系统头 ************/
		Element sysHeadEl = document.createElement("sys_head");
		// 系统号
		Element sysCodeEl = document.createElement("sys_code");
		sysCodeEl.setTextContent(this.sysCode);
		sysHeadEl.appendChild(sysCodeEl);
		// 机构号
		Element orgCodeEl = document.createElement("org_code");
		orgCodeEl.setTextContent(this.orgCode);
		sysHeadEl.appendChild(orgCodeEl);
		// 簿记号
		Element branchCodeEl = document.createElement("branchbk_code");
		// Branch code and work date are sent as empty elements instead of being left out.
		branchCodeEl.setTextContent("");
		sysHeadEl.appendChild(branchCodeEl);
		// 工作日期
		Element wdCodeEl = document.createElement("wd_code");
		wdCodeEl.setTextContent("");
		sysHeadEl.appendChild(wdCodeEl);
		// 开始时间
		Element starTimeEl = document.createElement("star_time");
		// The same formatted scanTime fills star_time, scan_time and start_time.
		starTimeEl.setTextContent(DateUtil.dateToString(this.scanTime, null));
		sysHeadEl.appendChild(starTimeEl);
		// 用户
		Element userEl = document.createElement("property");
		userEl.setAttribute("code", "user");
		userEl.setTextContent(this.user);
		sysHeadEl.appendChild(userEl);
		// 密码
		Element pswEl = document.createElement("property");
		// The masking regex in uploadBigImages matches exactly this form, a property element with
		// code="psw", so changing the tag or attribute stops the masking.
		pswEl.setAttribute("code", "psw");
		pswEl.setTextContent(this.psw);
		sysHeadEl.appendChild(pswEl);
		// 批量标志
		Element batchFlagEl = document.createElement("batch_flg");
		batchFlagEl.setTextContent("0");
		sysHeadEl.appendChild(batchFlagEl);
		// 扫描时间
		Element scanTimeEl = document.createElement("scan_time");
		scanTimeEl.setTextContent(DateUtil.dateToString(this.scanTime, null));
		sysHeadEl.appendChild(scanTimeEl);
		
		messageEl.appendChild(sysHeadEl);

		/************ 功能头 ************/
		Element funHeadEl = document.createElement("fun_head");
		// 功能号
		Element funCodeEl = document.createElement("fun_code");
		funCodeEl.setTextContent(this.funCode);
		funHeadEl.appendChild(funCodeEl);
		// 客户号
		Element custCodeEl = document.createElement("customer_code");
		custCodeEl.setTextContent("");
		funHeadEl.appendChild(custCodeEl);
		// 业务流水号
		Element flwCodeEl = document.createElement("flw_code");
		flwCodeEl.setTextContent(this.flwCode);
		funHeadEl.appendChild(flwCodeEl);
		// 批次号
		Element batchCodeEl = document.createElement("batch_code");
		batchCodeEl.setTextContent(this.batchCode);
		funHeadEl.appendChild(batchCodeEl);
		// 开始时间
		Element startTimeEl = document.createElement("start_time");
		startTimeEl.setTextContent(DateUtil.dateToString(this.scanTime, null));
		funHeadEl.appendChild(startTimeEl);
		// 操作员
		Element operCodeEl = document.createElement("launcher");
		operCodeEl.setTextContent(this.operCode);
		funHeadEl.appendChild(operCodeEl);
		
		
		// Order numbers start at 1: the counter is incremented before first use.
		int orderNo = 0;	//影像序列号
		for (ImageBean imageBean : imageList) {
			orderNo++;
			//影像类型
			String imageType = imageBean.getImageType();
			//影像源名称
			String disName = imageBean.getSrcName();
			//影像id
			String imageId = UUID32.getUUID();
			//影像目标名称
			imageBean.setImageId(imageId);
			// A source name of "scan.jpg" gives "<imageId>.jpg", and "scan" gives just
			// "<imageId>"; a null source name throws NullPointerException here.
			int dot = disName.lastIndexOf(".");	//源名称没有扩展名时，目标名称也没有
			String imageName = imageId + (dot < 0 ? "" : disName.substring(dot,disName.length()));
			// Both the id and the generated name are written back into the caller's bean; the
			// upload loops later match on this name.
			imageBean.setImageName(imageName);
			/*************** 影像信息(可以多个) ********************/
			Element imageEle = document.createElement("image");
			// 影像类型
			imageEle.setAttribute("code", imageType);
			// 原始影像名
			imageEle.setAttribute("disname", disName);
			// 影像唯一编号
			imageEle.setAttribute("image_id", imageId);
			// 主、从标志
			imageEle.setAttribute("mainflag", "M");
			// 文件名
			imageEle.setAttribute("name", imageName);
			// 序号(从1开始)
			imageEle.setAttribute("orderno", orderNo+"");
			// 扫描文件名
			imageEle.setAttribute("scan_name", imageName);
			// 影像关联关系(传一个文件的唯一编号)
			imageEle.setAttribute("sheet_id", UUID32.getUUID());
			// 正反面标志
			imageEle.setAttribute("sideflag", "F");
			// 版本号
			imageEle.setAttribute("version", "1");
			
			Map<String, String> imageMap = imageBean.getMetaData();
			// The metaData element is added only for a non-null, non-empty map, and its meta
			// children follow the map's iteration order.
			if(imageMap != null && imageMap.size() > 0){
				Element metaData = document.createElement("metaData");
				imageEle.appendChild(metaData);
				for (Map.Entry<String, String> entry : imageMap.entrySet()) {
					// 影像元数据(K-V)
					Element meta = document.createElement("meta");
					meta.setAttribute("key", entry.getKey());
					meta.setTextContent(entry.getValue());
					metaData.appendChild(meta);
				}
			}
			// Every image element goes inside fun_head, after the launcher element.
			funHeadEl.appendChild(imageEle);
		}
		
		messageEl.appendChild(funHeadEl);
		
		/************ 交易状态 ************/
		Element tranStaEl = document.createElement("trans_sta");
		// The transaction status is always the fixed value 60.
		tranStaEl.setTextContent("60");
		messageEl.appendChild(tranStaEl);
		
		document.appendChild(messageEl);

		//将XML转换为String（有标签）
		DOMReader xmlReader = new DOMReader();
		// The W3C document is converted to dom4j so that asXML can serialize it to a string.
		org.dom4j.Document doc = xmlReader.read(document);		
		String xmlStr = doc.asXML();
		
		return xmlStr;
	}
	
	/**
	 * 向影像服务器发送xml数据
	 * 
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	private String sendXml(String xml) throws Exception{
		
		//创建连接
	    HttpURLConnection conn = null;	
	    InputStream input = null;
	    OutputStream out = null; //定义一个输出流
		BufferedReader reader = null;
	    
		StringBuffer sb = new StringBuffer();
	    
	    try {
	    	// Posts to IMG_URL as set by the constructor.
	    	URL url = new URL(this.IMG_URL);
		    conn = (HttpURLConnection)url.openConnection();
		    conn.setConnectTimeout(10000);	//设置连接超时时间（单位：毫秒）
		    conn.setRequestMethod("POST");
		    conn.setDoOutput(true);	//由于传输数据给服务器所以需要设置setDoOutput为true
		    conn.setDoInput(true);
		    //发送xml数据
		    out = conn.getOutputStream();
		    // The XML is sent as UTF-8 bytes, and the stream is closed to finish the request body
		    // before the reply is read.
		    out.write(xml.getBytes("UTF-8"));
		    out.flush();
		    out.close();

		  //获取连接返回xml数据
		    input = conn.getInputStream();
			  
			reader = new BufferedReader(new InputStreamReader(input,"UTF-8"));
			String line = reader.readLine();
			// readLine drops line terminators, so a multi-line reply comes back joined into one
			// line, which the DOM parsing in the callers accepts.
			while(line != null){
				sb.append(line);
				line = reader.readLine();
			}
			System.out.println("第一次返回报文："+sb.toString());
	    	return sb.toString();
		} catch (Exception e) {
			// Exceptions are rethrown unchanged, so callers see the original network or I/O error.
			throw e;
		}finally{
			// Cleanup errors are only printed, so they never replace the returned reply or the
			// rethrown exception.
			try {
			    if (reader != null) {  
			        reader.close();//关闭IO
			        reader = null;  
			    } 
			    if (input != null) {  
			    	input.close();
			    	input = null;
			    } 
			    if(conn != null){
			        conn.disconnect();  //断开连接
			        conn = null;
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}  
		}
	}
}
