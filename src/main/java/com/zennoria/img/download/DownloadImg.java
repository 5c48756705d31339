/*
 * Fetches images from a remote image service in two steps. First an XML request describing one
 * business record is POSTed to IMG_URL, and the service replies with XML listing img elements.
 * Then each img's getImgURL value, appended to D_IMG_URL, is fetched with a POST and streamed to
 * disk. The private reqXml validates the arguments and builds the request, and every public
 * request method and reqXML sends it and reads the reply as UTF-8. Those methods differ only in
 * what they do with the reply: save the images, return URLs, map names to relative URLs, or return
 * the raw text. Each of them creates and shuts down its own HttpClient, and all of them share the
 * three path and endpoint fields set by the constructor.
 */
package com.zennoria.img.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;

/**
 * 下载图片服务
 */
public class DownloadImg {
    /**
     * One logger shared by every instance; failures are logged rather than rethrown throughout
     * this class.
     */
    private static Log log = LogFactory.getLog(DownloadImg.class);

    /**
     * 文件保存路径
     */
    public String FILE_SAVE_PATH = "D:/img"; // 本地保存路径

    /**
     * 请求图片接口
     */
    public String IMG_URL = "http://203.0.113.10:7001/YZJImage/ImageReceive";

    /**
     * 下载图片接口
     */
    public String D_IMG_URL = "http://203.0.113.10:7001/YZJImage/ImageDownLoadServlet";

    /**
     * Replaces all three defaults with the values as given, unchecked: FILE_SAVE_PATH is later
     * joined with File.separator, and D_IMG_URL is prefixed verbatim to each getImgURL value.
     */
    public DownloadImg(String FILE_SAVE_PATH, String IMG_URL, String D_IMG_URL) {
        this.FILE_SAVE_PATH = FILE_SAVE_PATH;
        this.IMG_URL = IMG_URL;
        this.D_IMG_URL = D_IMG_URL;
    }

    /**
     * 请求下载图片
     * @param busCode 业务号
     * @param sysCode 系统编号
     * @param funcode 功能ID
     * @param orgCode 部门Code
     * @param opCode 操作员Code
     * @param user 账号
     * @param psw 密码
     */
    @SuppressWarnings("unchecked")
    public boolean requestImg(String busCode, String sysCode, String funcode, String orgCode, String opCode, String user, String psw) {
        // Returns true when every listed image is saved under FILE_SAVE_PATH/busCode and also when
        // the reply lists no images. Returns false on a blank reply, on the first failed download,
        // or on any exception, including the validation errors thrown by reqXml.
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        // Declared outside the try so the catch block can tell whether the business folder was
        // already created.
        File busDir = null;
        try {
            //1.生成影像请求报文
            Document reqXml = this.reqXml(busCode, sysCode, funcode, orgCode, opCode, user, psw);

            //2.发送报文
            HttpPost post = new HttpPost(IMG_URL);
            // The request document is serialised with asXML and sent as a UTF-8 body; the reply
            // below is decoded as UTF-8 as well.
            HttpEntity entity = new StringEntity(reqXml.asXML(), "UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            //3.读取返回报文
            InputStream in = response.getEntity().getContent();
            String imgDocStr = IOUtils.toString(in,"UTF-8");
            // A blank reply is treated as a failure and never reaches the XML parser.
            if(StringUtils.isBlank(imgDocStr)) {
                log.error("下载失败，请求报文格式不正确");
                return false;

            }

            Document respXml = DocumentHelper.parseText(imgDocStr);
            // Only img elements that carry a getImgURL attribute are taken, wherever they sit in
            // the reply; all other elements are ignored.
            List<Node> list = respXml.selectNodes("//img[@getImgURL]");
            // An empty result counts as success, and in that case no local folder is created.
            if(list == null || list.size()==0) {
                log.info("没有影像");
                return true;
            }

            // The folder is named after busCode; forceMkdir also creates missing parent folders
            // and throws if the path exists as a plain file.
            busDir = new File(FILE_SAVE_PATH + File.separator + busCode);
            FileUtils.forceMkdir(busDir);

            Iterator<Node> iter = list.iterator();
            while(iter.hasNext()) {
                Element e = (Element)iter.next();
                String dlUrl = e.attributeValue("getImgURL");
                String imgName = e.attributeValue("imgName");
                // Downloads run one at a time in document order; the first failure stops the loop,
                // and images saved before it stay on disk.
                boolean flag = this.downloadImg(dlUrl, busCode, imgName);
                if(!flag) {
                    log.error("影像下载失败，退出下载"+imgName);
                    return false;
                }
            }

        }catch(Exception e) {
            log.error(e);
            // Tries to remove the business folder only when the failure came after it was created.
            if(busDir!=null && busDir.exists()) busDir.delete();
            return false;
        }finally {
            if(response!=null) {
                try {
                    // Runs after every return path, including the early ones, so the reply stream
                    // is drained and released each time.
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            // The client belongs to this one call, so its connections are closed here.
            client.getConnectionManager().shutdown();
        }


        return true;
    }

    /**
     * 下载影像
     * @param dlUrl 影像下载地址
     * @param busCode 业务号
     * @param imgName 影像文件名
     * @return 是否下载成功
     */
    private boolean downloadImg(String dlUrl, String busCode, String imgName) {
        // Saves one image to FILE_SAVE_PATH/busCode/imgName, a folder requestImg creates before
        // calling this, by POSTing to D_IMG_URL followed by dlUrl.
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream outputStream = null;
        File imgFile = null;
        try {
            File busFolder = new File(FILE_SAVE_PATH+File.separator+busCode);
            imgFile = new File(FILE_SAVE_PATH+File.separator+busCode+File.separator+imgName);
            // The trailing separator makes the prefix test exact: with FILE_SAVE_PATH D:/img and
            // busCode 001, a.jpg resolves under D:/img/001/ and passes, ../x.jpg resolves to
            // D:/img/x.jpg and is rejected, and a sibling folder such as 0012 does not match the
            // 001 prefix.
            String busFolderPath = busFolder.getCanonicalPath() + File.separator;
            if(!imgFile.getCanonicalPath().startsWith(busFolderPath)) {
                throw new IOException("影像文件名不合法："+imgName);
            }
            // An existing file of the same name is replaced.
            if(imgFile.exists()) imgFile.delete();
            imgFile.createNewFile();
            outputStream = new FileOutputStream(imgFile);
            // dlUrl is appended with no separator added, so the reply's getImgURL value must carry
            // everything after D_IMG_URL.
            URL url = new URL(D_IMG_URL+dlUrl);
            conn = (HttpURLConnection) url.openConnection();
            // 10*1000 milliseconds limits only the connect phase to 10 seconds; no read timeout is
            // set here.
            conn.setConnectTimeout(10*1000);
            conn.setRequestMethod("POST");
            in = conn.getInputStream();
            // Copies in 2 KB chunks and writes only the l bytes each read returned, until read
            // signals end of stream with -1.
            byte[] b = new byte[2048];
            int l = 0;
            while((l=in.read(b))!=-1) {
                outputStream.write(b, 0, l);
            }

            log.info("成功下载影像，"+imgFile.getAbsolutePath());
            return true;
        }catch(Exception e) {
            log.error(e);
            // outputStream is non-null only once the file was created and opened, so only then is
            // there a partial file to remove; the stream is closed before delete so an open handle
            // cannot block the deletion.
            if(outputStream!=null) {
                IOUtils.closeQuietly(outputStream);
                imgFile.delete(); // 删除下载不完整的影像文件
            }
            return false;
        }finally {
            // Cleanup runs on success and failure alike: the response stream is closed first, then
            // the connection, then the file.
            if(in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
            if(conn!=null) {
                conn.disconnect();
            }
            // After a failure the file stream was already closed in the catch block, and closing
            // it a second time has no further effect.
            if(outputStream!=null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * Throws an Exception with a message when busCode, sysCode, funcode, user or psw is null or
     * whitespace-only; orgCode and opCode are optional.
     */
    private Document reqXml(String busCode, String sysCode, String funcode, String orgCode, String opCode, String user, String psw) throws Exception{
        if(StringUtils.isBlank(busCode)) throw new Exception("业务号不能为空");
        if(StringUtils.isBlank(sysCode)) throw new Exception("系统号不能为空");
        if(StringUtils.isBlank(funcode)) throw new Exception("功能号不能为空");
        // A blank optional value becomes an empty string, so its property is written as an empty
        // element.
        if(StringUtils.isBlank(orgCode)) orgCode = "";
        if(StringUtils.isBlank(opCode))  opCode = "";
        if(StringUtils.isBlank(user))    throw new Exception("账号不能为空");
        if(StringUtils.isBlank(psw))     throw new Exception("密码不能为空");

        // 参数值需转义，避免破坏报文结构
        StringBuilder sb = new StringBuilder();
        // Builds the message as text; each caller parameter goes into element content, and the
        // other properties are fixed values sent with every request.
        sb.append("<?xml version='1.0' encoding='UTF-8' standalone='no'?>");
        sb.append("<message code='img_list_message'>");
        sb.append("<request>");
        sb.append("<properties>");
        // For example, a sysCode of a&b is written as a&amp;b, and < becomes &lt;.
        sb.append("<property code='sys_code'>").append(StringEscapeUtils.escapeXml(sysCode)).append("</property>");
        sb.append("<property code='AuthorizCode'>").append("1111").append("</property>");
        sb.append("<property code='control_type'>").append("view").append("</property>");
        sb.append("<property code='orgCode'>").append(StringEscapeUtils.escapeXml(orgCode)).append("</property>");
        // Properties with no value are written as self-closing elements.
        sb.append("<property code='riskClassCode'/>");
        sb.append("<property code='fun_code'>").append(StringEscapeUtils.escapeXml(funcode)).append("</property>");
        sb.append("<property code='custom_code'/>");
        sb.append("<property code='buss_id'>").append(StringEscapeUtils.escapeXml(busCode)).append("</property>");
        sb.append("<property code='user'>").append(StringEscapeUtils.escapeXml(user)).append("</property>");
        sb.append("<property code='psw'>").append(StringEscapeUtils.escapeXml(psw)).append("</property>");
        sb.append("<property code='op_code'>").append(StringEscapeUtils.escapeXml(opCode)).append("</property>");
        sb.append("<property code='fun_type'/>");
        sb.append("<property code='showFlwCode'/>");
        sb.append("<property code='order_time'>1</property>");
        sb.append("</properties>");
        sb.append("</request>");
        sb.append("</message>");

        // Parsing the built text back into a Document makes a malformed message fail here, before
        // anything is sent.
        return DocumentHelper.parseText(sb.toString());

    }

    /**
     * 请求影像url
     * @param busCode 业务号
     * @param sysCode 系统编号
     * @param funcode 功能ID
     * @param orgCode 部门Code
     * @param opCode 操作员Code
     * @param user 账号
     * @param psw 密码
     */
    @SuppressWarnings("unchecked")
    public List<String> requestImgUrls(String busCode, String sysCode, String funcode, String orgCode, String opCode, String user, String psw) {
        // Sends the same request as requestImg but downloads nothing. It returns the full URL,
        // D_IMG_URL plus getImgURL, for each listed image in document order. The list is empty on
        // a blank reply or when no images are listed; after an exception it holds only the URLs
        // added before it.
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        File busDir = null;
        List<String> urlList = new ArrayList<String>();
        try {
            //1.生成影像请求报文
            Document reqXml = this.reqXml(busCode, sysCode, funcode, orgCode, opCode, user, psw);

            //2.发送报文
            HttpPost post = new HttpPost(IMG_URL);
            HttpEntity entity = new StringEntity(reqXml.asXML(), "UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            //3.读取返回报文
            InputStream in = response.getEntity().getContent();
            String imgDocStr = IOUtils.toString(in,"UTF-8");
            if(StringUtils.isBlank(imgDocStr)) {
                log.error("下载失败，请求报文格式不正确");
                return urlList;
            }

            Document respXml = DocumentHelper.parseText(imgDocStr);
            List<Node> list = respXml.selectNodes("//img[@getImgURL]");
            if(list == null || list.size()==0) {
                log.info("没有影像");
                return urlList;
            }

            // The business folder is still created, so a failure to create it ends the call with
            // an empty list.
            busDir = new File(FILE_SAVE_PATH + File.separator + busCode);
            FileUtils.forceMkdir(busDir);
            for(Node n : list) {
                Element e = (Element)n;
                String dlUrl = e.attributeValue("getImgURL");

                // downImg prefixes D_IMG_URL itself, so it takes the relative getImgURL values
                // returned by requestImgNameUrls, not these full URLs.
                String url = D_IMG_URL+dlUrl;
                urlList.add(url);
            }

        }catch(Exception e) {
            log.error(e);
        }finally {
            // Same cleanup as requestImg: the reply is drained and this call's client is shut down
            // on every return path.
            if(response!=null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            client.getConnectionManager().shutdown();
        }
        return urlList;
    }


    /**
     * 请求影像url
     * @param busCode 业务号
     * @param sysCode 系统编号
     * @param funcode 功能ID
     * @param orgCode 部门Code
     * @param opCode 操作员Code
     * @param user 账号
     * @param psw 密码
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> requestImgNameUrls(String busCode, String sysCode, String funcode, String orgCode, String opCode, String user, String psw) {
        // Maps each img's srcName to its raw getImgURL value without the D_IMG_URL prefix, which
        // is the form downImg expects. The map is empty on a blank reply, when no images are
        // listed, or after an early exception.
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        Map<String, String> map=new HashMap<String, String>();

        try {
            //1.生成影像请求报文
            Document reqXml = this.reqXml(busCode, sysCode, funcode, orgCode, opCode, user, psw);

            //2.发送报文
            HttpPost post = new HttpPost(IMG_URL);
            HttpEntity entity = new StringEntity(reqXml.asXML(), "UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            //3.读取返回报文
            InputStream in = response.getEntity().getContent();
            String imgDocStr = IOUtils.toString(in,"UTF-8");
            if(StringUtils.isBlank(imgDocStr)) {
                log.error("下载失败，请求报文格式不正确");
                return map;
            }

            Document respXml = DocumentHelper.parseText(imgDocStr);
            List<Node> list = respXml.selectNodes("//img[@getImgURL]");
            if(list == null || list.size()==0) {
                log.info("没有影像");

                return map;
            }

            // Unlike requestImg and requestImgUrls, this method creates no local folder.
            for(Node n : list) {
                Element e = (Element)n;
                String dlUrl = e.attributeValue("getImgURL");//原图
                String disName=e.attributeValue("srcName");

                // Images that share a srcName overwrite one another, so the last one in document
                // order wins; an img with no srcName is stored under a null key, which HashMap
                // accepts.
                map.put(disName, dlUrl);
            }

        }catch(Exception e) {
            log.error(e);
        }finally {
            if(response!=null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            client.getConnectionManager().shutdown();
        }
        return map;
    }



    /**
     * 请求影像url
     * @param imgNames 影像名称列表
     * @param busCode 业务号
     * @param sysCode 系统编号
     * @param funcode 功能ID
     * @param orgCode 部门Code
     * @param opCode 操作员Code
     * @param user 账号
     * @param psw 密码
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, String>> requestImgNameUrls2(List<String> imgNames, String busCode, String sysCode, String funcode, String orgCode, String opCode, String user, String psw) {
        // Returns one single-entry map per requested name, in the order of imgNames. Each map
        // holds the full download URL of the first img whose srcName equals that name, or an empty
        // string when no img matches.
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        Map<String, String> map= null;
        List<Map<String,String>> urlList = new ArrayList<Map<String,String>>();
        try {
            //1.生成影像请求报文
            Document reqXml = this.reqXml(busCode, sysCode, funcode, orgCode, opCode, user, psw);

            //2.发送报文
            HttpPost post = new HttpPost(IMG_URL);
            HttpEntity entity = new StringEntity(reqXml.asXML(), "UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            //3.读取返回报文
            InputStream in = response.getEntity().getContent();
            String imgDocStr = IOUtils.toString(in,"UTF-8");
            if(StringUtils.isBlank(imgDocStr)) {
                log.error("下载失败，请求报文格式不正确");
                return urlList;
            }

            Document respXml = DocumentHelper.parseText(imgDocStr);
            List<Node> list = respXml.selectNodes("//img[@getImgURL]");
            // When the reply lists no images, the list comes back empty rather than holding one
            // empty entry per name.
            if(list == null || list.size()==0) {
                log.info("没有影像");
                return urlList;
            }

            // The name is bound as an XPath variable instead of being spliced into the expression
            // text, so quotes or brackets in a name cannot change the query; the one compiled
            // expression is reused, with the variable reset on each pass.
            SimpleVariableContext vars = new SimpleVariableContext(); // 影像名称作为XPath变量传入
            XPath bySrcName = DocumentHelper.createXPath("//img[@srcName=$srcName]", vars);
            // A null imgNames throws inside the try, and the method returns the empty list.
            for(String  imageName : imgNames) {
                // A new map for each name keeps every list entry separate.
                map= new HashMap<String, String>();
                vars.setVariableValue("srcName", imageName);
                // selectSingleNode returns the first match in document order; unlike the list
                // query above, this one does not require a getImgURL attribute.
                Node n= bySrcName.selectSingleNode(respXml);
                if(n==null){
                    log.info("没有影像");
                    map.put(imageName, "");
                    urlList.add(map);
                    continue;
                }

                Element e = (Element)n;
                String dlUrl = e.attributeValue("getImgURL");
                // The XPath matched on srcName, so disName equals imageName, and in both branches
                // the key is the requested name.
                String disName=e.attributeValue("srcName");
                String url=D_IMG_URL+dlUrl;
                map.put(disName, url);
                urlList.add(map);
            }

        }catch(Exception e) {
            log.error(e);
        }finally {
            if(response!=null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            client.getConnectionManager().shutdown();
        }
        return urlList;
    }


    /**
     * 通过影像地址下载影像
     * @param url 影像下载地址
     * @param path 保存目录
     * @param imgName 保存文件名
     */
    public boolean downImg(String url,String path,String imgName) {
        // Public entry for saving one image into any folder under any file name; url must be the
        // relative getImgURL value, because download adds D_IMG_URL.
        return this.download(url, path, imgName);
    }




    /**
     * 下载影像
     * @param dlUrl 影像下载地址
     * @param path 保存目录
     * @param imgName 保存文件名
     * @return 是否下载成功
     */
    private boolean download(String dlUrl, String path, String imgName) {
        // Works like downloadImg but writes to path/imgName, and it creates path, including any
        // missing parents, before opening the file.
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream outputStream = null;
        File imgFile = null;
        try {
            File folder=new File(path);
            FileUtils.forceMkdir(folder);
            imgFile = new File(path+File.separator+imgName);
            // An existing file of the same name is replaced.
            if(imgFile.exists()) imgFile.delete();
            imgFile.createNewFile();
            outputStream = new FileOutputStream(imgFile);
            URL url = new URL(D_IMG_URL+dlUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10*1000);

            // Sends a POST with no body when getInputStream is called, with caching turned off for
            // this connection.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            in = conn.getInputStream();
            // Copies in 20 KB chunks, writing only the bytes each read returned and flushing after
            // each write.
            byte[] b = new byte[20*1024];
            int l = 0;
            while((l=in.read(b))!=-1) {
                outputStream.write(b, 0,l);
                outputStream.flush();
            }

            log.info("成功下载影像，"+imgFile.getAbsolutePath());
            return true;
        }catch(Exception e) {
            // On failure the stack trace is printed to standard error as well as logged; any
            // partial file is then closed and deleted, and the method returns false.
            e.printStackTrace();
            log.error(e);
            if(outputStream!=null) {
                IOUtils.closeQuietly(outputStream);
                imgFile.delete(); // 删除下载不完整的影像文件
            }
            return false;
        }finally {
            // Cleanup mirrors downloadImg: the response stream, then the connection, then the file
            // are closed on every path.
            if(in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
            if(conn!=null) {
                conn.disconnect();
            }
            if(outputStream!=null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * Like requestImgNameUrls, but each key joins srcName and the parent element's imgTypeCode
     * with a pipe. For example, a.jpg inside a parent whose imgTypeCode is 01 is stored under
     * a.jpg|01, mapped to the raw getImgURL value.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> requestImgXpaper(String busCode, String sysCode, String funcode, String orgCode, String opCode, String user, String psw) {
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        Map<String, String> map=new HashMap<String, String>();

        try {
            //1.生成影像请求报文
            Document reqXml = this.reqXml(busCode, sysCode, funcode, orgCode, opCode, user, psw);

            //2.发送报文
            HttpPost post = new HttpPost(IMG_URL);
            HttpEntity entity = new StringEntity(reqXml.asXML(), "UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            //3.读取返回报文
            InputStream in = response.getEntity().getContent();
            String imgDocStr = IOUtils.toString(in,"UTF-8");
            if(StringUtils.isBlank(imgDocStr)) {
                log.error("下载失败，请求报文格式不正确");
                return map;
            }

            Document respXml = DocumentHelper.parseText(imgDocStr);
            List<Node> list = respXml.selectNodes("//img[@getImgURL]");
            if(list == null || list.size()==0) {
                log.info("没有影像");
                return map;
            }

            for(Node n : list) {
                Element e = (Element)n;
                // getParent is the element that encloses the img; when the attribute is missing,
                // string concatenation writes the text null into the key.
                String imgType=e.getParent().attributeValue("imgTypeCode");
                String dlUrl = e.attributeValue("getImgURL");//原图
                String disName=e.attributeValue("srcName");

                // Entries with the same name but different types stay separate; entries with the
                // same name and the same type overwrite one another.
                map.put(disName+"|"+imgType, dlUrl);
            }

        }catch(Exception e) {
            log.error(e);
        }finally {
            if(response!=null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            client.getConnectionManager().shutdown();
        }
        return map;
    }

    /**
     * Returns the service's reply text unparsed. Blank replies and any exception, including
     * reqXml's validation errors, are only logged. In those cases the caller gets the empty
     * initial string, or the blank text that was read.
     */
    public String reqXML(String busCode, String sysCode, String funcode, String orgCode, String opCode, String user,
                         String psw) {

        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        String imgDocStr = "";
        try {
            //1.生成影像请求报文
            Document reqXml = this.reqXml(busCode, sysCode, funcode, orgCode, opCode, user, psw);

            //2.发送报文
            HttpPost post = new HttpPost(IMG_URL);
            HttpEntity entity = new StringEntity(reqXml.asXML(), "UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            //3.读取返回报文
            InputStream in = response.getEntity().getContent();
            imgDocStr = IOUtils.toString(in, "UTF-8");
            if (StringUtils.isBlank(imgDocStr)) {
                log.error("下载失败，请求报文格式不正确");
                // Throwing here sends the blank case to the shared catch block, so the blank case
                // is logged twice and the blank text is still returned.
                throw new Exception("下载失败，请求报文格式不正确");

            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            if (response != null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            // Same cleanup as the other request methods.
            client.getConnectionManager().shutdown();
        }
        return imgDocStr;

    }

}
