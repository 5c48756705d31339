package com.zennoria.img.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 文件转换处理类。
 * <ul>
 * <li>saveFile(String Path,String fileMsg,String) 将String 类型fileMsg保存为文件Path</li>
 * <li>saveFile(String Path,String fileMsg) 将String 类型fileMsg保存为文件Path</li>
 * <li>saveFile(String Path,Document fileDoc) 将Document类型fileDoc保存为文件Path</li>
 * <li>saveFile(String Path,Document fileDoc,String) 将Document类型fileDoc保存为文件Path</li>
 * <li>getFileMsg(String Path)获得文件Path内容</li>
 * <li>getFileMsg(String Path,String encoding)获得文件Path内容</li>
 * <li>domToString(Document dom) 将Document类型转换成String类型</li>
 * <li>stringToDom(String str) 将String类型转换成Document类型</li>
 * <li>fileToDom(String path) 将文件Path内容转换成Document类型</li>
 * <li>fileToDom(String path,String encoding)将文件Path内容转换成Document类型</li>
 * </ul>
 *
 */

public class DecodeTools {
	/**
	 * 将String 类型fileMsg保存为文件Path，使用平台默认编码格式
	 * @param Path String 类型参数,指定生成文件路径
	 * @param fileMsg String 类型参数,文件内容
	 */
	public static boolean saveFile(String Path,String fileMsg) throws IOException{
		// The parent directory must already exist, or createNewFile throws IOException. An
		// existing file is overwritten, not appended to, and the text is written in the platform
		// default charset.
		File f = new File(Path);
		if(!f.exists())
			f.createNewFile();
		OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f));
		BufferedWriter writer = new BufferedWriter(write);
		writer.write(fileMsg);
		writer.close();
		 write.close();
		return true;
	}
	/**
	 * 将Document类型fileDoc保存为文件Path，使用平台默认编码格式
	 * @param Path String 类型参数,指定生成文件路径
	 * @param fileDoc Document 类型参数,文件内容
	 */
	public static boolean saveFile(String Path,Document fileDoc) throws IOException{
		File f = new File(Path);
		if(!f.exists())
			f.createNewFile();
		OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f));
		BufferedWriter writer = new BufferedWriter(write);
		writer.write(domToString(fileDoc));
	    writer.close();
		write.close();
		return true;
	}
	/**
	 * 将String 类型fileMsg编码后保存为文件Path，编码格式为encoding
	 * @param Path String 类型参数,指定生成文件路径
	 * @param fileMsg String 类型参数,文件内容
	 * @param encoding String 类型参数,指定文件编码格式
	 */
	public static boolean saveFile(String Path,String fileMsg,String encoding) throws IOException{
		// The text is URL-encoded before it is written, so the file holds escapes rather than raw
		// text: "a b<" is stored as "a+b%3C". Read it back with getFileMsg(Path, encoding) or
		// decode. An unknown charset name throws UnsupportedEncodingException before the file is
		// opened.
		String encodeMsg = encode(fileMsg,encoding);
		File f = new File(Path);
		if(!f.exists())
			f.createNewFile();
		OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f),encoding);
		BufferedWriter writer = new BufferedWriter(write);
		writer.write(encodeMsg);
		writer.close();
		 write.close();
		return true;
	}
	/**
	 * 将Document类型fileDoc编码后保存为文件Path，编码格式为encoding
	 * @param Path String 类型参数,指定生成文件路径
	 * @param fileDoc Document 类型参数,文件内容
	 * @param encoding String 类型参数,指定文件编码格式
	 */
	public static boolean saveFile(String Path,Document fileDoc,String encoding) throws IOException{
		// As with the String overload, the file holds the URL-encoded form of the serialized
		// document, not plain XML. An unknown charset name throws before the file is opened.
		String encodeMsg = encode(domToString(fileDoc),encoding);
		File f = new File(Path);
		if(!f.exists())
			f.createNewFile();
		OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f),encoding);
		BufferedWriter writer = new BufferedWriter(write);
		writer.write(encodeMsg);
		writer.close();
		write.close();
		return true;
	}
	/**
	 * 获得文件Path内容
	 * @param Path String 类型参数,指定文件路径
	 * @return String
	 */
	public static String getFileMsg(String Path) throws IOException{
		File file = new File(Path);
		InputStreamReader read = new InputStreamReader(new FileInputStream(file));
		BufferedReader reader = new BufferedReader(read);

        StringBuffer filecontent= new StringBuffer();
        String line="";
		// Lines are joined without separators, so line breaks are lost: "a\nb" reads back as "ab".
		while ((line = reader.readLine())!= null) {
			filecontent.append(line);
		}
		reader.close();
		read.close();
		return filecontent.toString() ;
	}
	/**
	 * 获得文件Path内容并进行解码
	 * @param Path String 类型参数,指定文件路径
	 * @param encoding String 类型参数,指定编码格式
	 * @return String
	 */
	public static String getFileMsg(String Path,String encoding) throws IOException{
		File file = new File(Path);
        // The file is read in the platform default charset. encoding is only used to URL-decode
        // the joined text. Dropping line breaks loses nothing for URL-encoded files, because
        // newlines in them were written as %0A.
        InputStreamReader read = new InputStreamReader(new FileInputStream(file));
		BufferedReader reader = new BufferedReader(read);
        StringBuffer filecontent= new StringBuffer();
        String line="";
		while ((line = reader.readLine())!= null) {
			filecontent.append(line);
		}
		reader.close();
		read.close();
		String str = decode(filecontent.toString(),encoding);
		return str;
	}
	/**
	 * 将 Document类型转换成String类型
	 * @param dom Document 类型参数,需要转换内容
	 * @return String
	 */
	public static String domToString(Document dom){
		// On a transform failure the stack trace is printed and the caller gets whatever was
		// written so far, possibly an empty string.
		StringWriter stringWriter = new StringWriter();
		try{
			Source source = new DOMSource(dom);
			Result result = new StreamResult(stringWriter);
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(source, result);
			stringWriter.flush();
			stringWriter.close();
		}catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.getBuffer().toString();
	}
	/**
	 * 将 Document类型转换成String类型
	 * @param dom Document 类型参数,需要转换内容
	 * @param encoding String 类型参数,指定编码格式
	 * @return String
	 */
	public static String domToString(Document dom,String encoding){
		TransformerFactory tf = TransformerFactory.newInstance();
		ByteArrayOutputStream bos = null;
		// Stays "" if the transform fails, since exceptions are printed and swallowed.
		String xmlStr = "";
		try {
			Transformer t = tf.newTransformer();
			bos = new ByteArrayOutputStream();
			t.setOutputProperty(OutputKeys.ENCODING, encoding);
			t.transform(new DOMSource(dom), new StreamResult(bos));
			xmlStr=bos.toString(encoding);
			bos.flush();
			bos.close();
		}catch (TransformerConfigurationException e) {
			e.printStackTrace();
		}catch (TransformerException e) {
			e.printStackTrace();
		} catch (IOException e) {
				e.printStackTrace();
		}
		return xmlStr;
	}
	/**
	 * 将String 类型str转换成Document类型
	 * @param str String 类型参数,需要转换文件内容
     * @return Document
	 */
	public static Document stringToDom(String str) {
		// Returns null on any parse or configuration failure, so callers must check the result
		// before use.
		Document dom = null;
		StringReader reader = new StringReader(str);
		try {
			DocumentBuilder builder = newSafeBuilderFactory().newDocumentBuilder();
			dom = builder.parse(new InputSource(reader));
			reader.close();
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dom;
	}

	/**
	 * 创建不解析外部实体的DocumentBuilderFactory
	 * @return DocumentBuilderFactory
	 * @throws ParserConfigurationException
	 */
	private static DocumentBuilderFactory newSafeBuilderFactory() throws ParserConfigurationException {
		// External general and parameter entities and external DTD loading are switched off, so
		// parsing does not read files or URLs named in a DOCTYPE or entity declaration. If the
		// JAXP parser does not support one of these feature names, setFeature throws
		// ParserConfigurationException and no builder is made.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * 将文件Path转换成Document类型
	 * @param Path	String类型，存放文件的路径
	 * @param encoding 	String 类型参数,指定文件编码格式
	 * @return Document
	 * @throws IOException
	 */
	public static Document fileToDom(String Path,String encoding) throws IOException{
		String msg = getFileMsg(Path,encoding);
		return stringToDom(msg);
	}
    /**
	 * 将文件Path转换成Document类型
	 * @param Path	String类型，存放文件的路径
	 * @return Document
	 */
	public static Document fileToDom(String Path) throws IOException{
		String msg = getFileMsg(Path);
		return stringToDom(msg);
	}
	/**
	 * 将输入流转化位字符串形式并进行decode转化
	 * @param  is InputStream 输入流
	 * @param  encoding String
	 * @return str String
	 * @throws UnsupportedEncodingException
	 */
	public static String inputStreamToString(InputStream is,String encoding)
						throws UnsupportedEncodingException{
		StringBuffer str= new StringBuffer();
		try{
			// Reads in the platform default charset; encoding only drives the URL-decoding below.
			// Line breaks are dropped, and the caller's stream is closed here.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String fileRead = "";
			while ((fileRead = br.readLine()) != null){
				str.append(fileRead);
			}
			// On IOException the trace is printed and the text read so far is still decoded and
			// returned.
			br.close();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return decode(str.toString(),encoding);
	}

	/**
	 * 将输入流转化位字符串形式
	 * @param  is InputStream 输入流
	 * @return str String
	 * @throws UnsupportedEncodingException
	 */
	public static String inputStreamToString(InputStream is)
						throws UnsupportedEncodingException{
		StringBuffer str= new StringBuffer();
		try{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String fileRead = "";
			while ((fileRead = br.readLine()) != null){
				str.append(fileRead);
			}
			br.close();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str.toString();
	}

	/**
	 * 将编码后的字符串写入到文件中(utf-8)
	 * @param str 字符串
	 * @param file 文件
	 */
	public static void writeEncodeStrToFile(String str,File file) throws Exception {
		// Pairs with getDomFromEncodingFile: the file holds the URL-encoded form of str, written
		// as UTF-8.
		String encodexml=DecodeTools.encode(str,"utf-8");
		writeToFile(encodexml,file);
    }

	/**
	 * 将编码后的字符串写入到文件中(utf-8)
	 * @param str 字符串
	 * @param filepath 文件路径
	 */
	public static void writeEncodeStrToFilepath(String str,String filepath) throws Exception {
		String encodexml=DecodeTools.encode(str,"utf-8");
		File file=new File(filepath);
		writeToFile(encodexml,file);
    }

	/**
	 * 将xml字符串写入到一个文件中，本文件为utf-8编码
	 * @param xmlstr String
	 * @param file File
	 * @throws Exception
	 */
	public static void writeToFile(String xmlstr,File file) throws Exception{
		 // An existing file is truncated. Closing the writer also closes output.
		 OutputStream output = new FileOutputStream(file);
		 Writer writer = new OutputStreamWriter(output, "UTF-8");
		 writer.write(xmlstr);
		 if(writer!=null){
			 writer.flush();
			 writer.close();
		 }
		 if(output!=null){
			 output.flush();
			 output.close();
		 }
	}

	/**
	 * 从utf-8编码的文件中读出来的是已经编码好的字符串，这里要先进行解码
	 * @param xmlFile 编码后的文件名
	 * @return 文档对象
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document getDomFromEncodingFile(String xmlFile) throws ParserConfigurationException, SAXException, IOException {
		Document dom = null;
		// getFileMsg drops line breaks, which is harmless here because URL-encoding turns every
		// newline into %0A.
		String fileContent = getFileMsg(xmlFile);
		String decodexml = decode(fileContent, "utf-8");
		dom = getDomFromString(decodexml);
		return dom;
	}

    /**
     * 以UTF-8读取文件内容，每行后加换行符
     * @param file
     * @return
     * @throws Exception
     */
    public static String readFile(File file) throws Exception{
		 StringBuffer filexml=new StringBuffer("");
		 InputStream input = new FileInputStream(file);
		 InputStreamReader inputReader = new InputStreamReader(input,"UTF-8");
		 BufferedReader reader = new BufferedReader(inputReader);
		 // Every line, including the last, gets a trailing "\n", so a file without a final newline
		 // gains one.
		 String line = reader.readLine();
			while (line != null) {
			    filexml.append(line+"\n");
			    line = reader.readLine();
		    }
			reader.close();
			inputReader.close();
			input.close();
			return filexml.toString();
    }

	/**
	 * 从utf-8编码的文件中读出来的是已经编码好的字符串，这里要先进行解码
	 * @param xmlFile 编码后的文件
	 * @return 文档对象
	 * @throws Exception
	 */
	public static Document getDomFromEncodingFile(File xmlFile) throws Exception {
		Document dom = null;
		String fileContent = readFile(xmlFile);
		// The "\n" separators added by readFile are raw newlines, which URLDecoder passes through
		// unchanged.
		String decodexml = decode(fileContent, "utf-8");
		dom = getDomFromString(decodexml);
		return dom;
	}

	/**
	 * 对已编码的字符串先进行解码(utf-8)，再转换成文档对象
	 * @param encodedXml 编码后的字符串
	 * @return 文档对象
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document getDomFromEncodedString(String encodedXml) throws ParserConfigurationException, SAXException, IOException {
		Document dom = null;
		String xml = decode(encodedXml, "utf-8");
		dom = getDomFromString(xml);
		return dom;
	}

	/**
	 * 把读出来的字符串，用dom方式读出来，成为一个对象
	 * @param xml xml字符串
	 * @return 文档对象
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static Document getDomFromString(String xml) throws ParserConfigurationException, SAXException, IOException {
		Document dom = null;
		StringReader reader = new StringReader(xml);
		InputSource source = new InputSource(reader);
	    // Unlike stringToDom, parse and configuration errors propagate to the caller instead of
	    // producing null.
	    DocumentBuilder builder = newSafeBuilderFactory().newDocumentBuilder();
	    dom = builder.parse(source);
	    reader.close();
	    return dom;
	}

	/**
	 * 将字符串以UTF-8写到文件中
	 * @param str
	 * @param filename
	 * @throws IOException
	 */
	public static void writeFile(String str, String filename) throws IOException {
	    File file = new File(filename);
	    if (!file.exists()) {
	    	file.createNewFile();
	    }
	    OutputStream output = new FileOutputStream(file);
	    OutputStreamWriter outStreamWriter = new OutputStreamWriter(output, "UTF-8");
		BufferedWriter writer = new BufferedWriter(outStreamWriter);
		writer.write(str);
		writer.flush();
		outStreamWriter.flush();
		writer.close();
		outStreamWriter.close();
		output.flush();
		output.close();
	}

	/**
	 * 将xml字符串编码转化
	 * @param str String
	 *@param encoding String
	 * @return str String
	 */
	public static String encode(String str,String encoding) throws UnsupportedEncodingException{
		String xml = null;
		// Uses form encoding: a space becomes "+", and every character other than letters, digits
		// and ".-*_" becomes %XX of its bytes in encoding. For example, "é" in utf-8 becomes
		// "%C3%A9".
		xml=URLEncoder.encode(str, encoding);
		return xml;
	}

	/**
	 * 将编码成字符串解码
	 * @param str String
	 *@param encoding String
	 * @return str String
	 */
	public static String decode(String str,String encoding) throws UnsupportedEncodingException{
		String xml = null;
		// "+" decodes to a space, and a malformed "%" sequence throws IllegalArgumentException.
		xml=URLDecoder.decode(str,encoding);
		return xml;
	}

}
