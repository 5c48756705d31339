/*
 * Downloads every image listed for one business code from an image server into the directory
 * savePath/busCode. downLoadImg posts a listing request built by reqXml to the ImageReceive
 * endpoint and selects each img element carrying a getImgURL attribute. It creates the business
 * directory, then calls downloadImg for each element in document order. downloadImg appends that
 * attribute to the ImageDownLoadServlet URL and streams the body into a file named by imgName.
 * isInsideDir ensures the resolved file stays under the business directory. An empty listing, an
 * exception or the first failed image makes the whole call return false.
 */
package com.zennoria.img.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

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

public class DownloadImg {

    private static Log log = LogFactory.getLog(DownloadImg.class);

    /**
     * @param busCode 业务号
     * @param sysCode 系统代码
     * @param funcode 功能代码
     * @param orgCode 机构代码
     * @param opCode 操作人
     * @param savePath 文件路径
     * @param ip 影像服务器的地址
     * @param user 用户
     * @param psw 密码
     */
    public boolean downLoadImg(String busCode, String sysCode, String funcode,
            String orgCode, String opCode, String savePath, String ip,
            String user, String psw) {
        // Stays null until execute succeeds, which tells finally whether there is an entity to
        // release.
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        // Assigned only once the listing is non-empty, so the catch knows whether a directory may
        // have been created.
        File busDir = null;
        String IMG_URL = "http://" + ip + ":7001/YZJImage/ImageReceive";
        // Both endpoints share the host and port 7001: the first returns the listing XML, the
        // second serves individual image bytes.
        String D_IMG_URL = "http://" + ip + ":7001/YZJImage/ImageDownLoadServlet";
        try {
            // Blank busCode, sysCode or funcode makes reqXml throw, which ends in the catch as
            // false.
            Document reqXml = reqXml(busCode, sysCode, funcode, orgCode, opCode, user, psw);
            HttpPost post = new HttpPost(IMG_URL);
            HttpEntity entity = new StringEntity(reqXml.asXML(),"UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            InputStream in = response.getEntity().getContent();
            String imgDocStr = IOUtils.toString(in,"UTF-8");
            Document respXml = DocumentHelper.parseText(imgDocStr);

            // Matches img elements at any depth that have a getImgURL attribute; img elements
            // without it are ignored.
            List<Node> list = respXml.selectNodes("//img[@getImgURL]");
            if (list != null && list.size() != 0) {
                busDir = new File(savePath + File.separator + busCode);
                // forceMkdir creates missing parents and throws IOException if the directory
                // cannot be made, which leads to the catch.
                FileUtils.forceMkdir(busDir);
                for (Node node : list) {
                    Element element = (Element) node;
                    String dlUrl = element.attributeValue("getImgURL");
                    // A missing imgName attribute gives null, which the string concatenation in
                    // downloadImg turns into the name "null".
                    String imgName = element.attributeValue("imgName");
                    // Images are fetched one at a time; each call rebuilds the same business
                    // directory path from savePath and busCode.
                    boolean flag = downloadImg(dlUrl, busCode, imgName, D_IMG_URL,savePath);
                    if (flag) {
                        continue;
                    }
                    // The first failure stops the loop, so later images are not attempted and
                    // files saved earlier stay on disk.
                    log.error("影像下载失败，退出下载" + imgName);
                    return false;
                }
            } else {
                // An empty or absent listing returns false without creating any directory.
                log.info("没有影像");
                return false;
            }
        } catch (Exception e) {
            log.error(e);
            // File.delete removes only an empty directory, so this cleanup takes effect only if no
            // image file was written yet.
            if (busDir != null && busDir.exists()) {
                busDir.delete();
            }
            return false;
        }finally {
            if (response != null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            client.getConnectionManager().shutdown();
        }
        // True only when the listing was non-empty and every downloadImg call returned true.
        return true;
    }

    /**
     *
     *@description:下载影像到指定目录
     *@param dlUrl  影像下载url
     *@param busCode  业务号
     *@param imgName 影像名称
     *@param D_IMG_URL 影像服务器地址
     *@param savePath 影像存放路径
     */
    private boolean downloadImg(String dlUrl, String busCode, String imgName, String D_IMG_URL, String savePath) {
        // Declared outside the try so catch and finally can close the streams and the connection.
        FileOutputStream outputStream = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        File imgFile = null;

        try {
            File busDir = new File(savePath + File.separator + busCode);
            imgFile = new File(savePath + File.separator
                    + busCode + File.separator + imgName);
            // Rejects names that resolve outside the business directory, e.g. imgName "../x" for
            // busCode "B1" resolves to savePath/x and returns false before any file is touched.
            if (!isInsideDir(busDir, imgFile)) {
                log.error("影像名称不合法，" + imgName);
                return false;
            }
            // A file left by an earlier download is removed and recreated, so the old content is
            // replaced.
            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();

            outputStream = new FileOutputStream(imgFile);
            // Whatever getImgURL holds is appended verbatim to the servlet URL, with no separator
            // or encoding added.
            URL url = new URL(D_IMG_URL + dlUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 10 seconds; no read timeout is set.
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            in = conn.getInputStream();
            // Copies in 2048-byte chunks until read returns -1, writing only l bytes each time
            // because a read may fill the buffer partly.
            byte[] b = new byte[2048];
            int l = 0;
            while ((l = in.read(b)) != -1) {
                outputStream.write(b, 0, l);
            }
            log.info("成功下载影像，" + imgFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            log.error(e);
            if (outputStream != null) {
                // The stream is closed before deleting so the partial file is not held open when
                // delete runs.
                IOUtils.closeQuietly(outputStream);
                imgFile.delete(); // 删除下载不完整的影像文件
            }
            return false;
        } finally {
            // These closes run on every path; closing the output stream again after closeQuietly
            // in the catch is harmless.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing.
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        // A separator is appended so a sibling such as /data/B10/x does not pass for directory
        // /data/B1; a root path that already ends in one is left as is.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * 拼接请求参数xml
     *
     * @throws Exception
     */
    private Document reqXml(String busCode, String sysCode, String funcode,
            String orgCode, String opCode, String user, String psw) throws Exception {
        // Only busCode, sysCode and funcode are required here.
        if (StringUtils.isBlank(busCode)) {
            throw new Exception("业务号不能为空");
        }
        if (StringUtils.isBlank(sysCode)) {
            throw new Exception("系统号不能为空");
        }
        if (StringUtils.isBlank(funcode)) {
            throw new Exception("功能号不能为空");
        }
        // Blank orgCode and opCode become "" and are sent as empty elements.
        if (StringUtils.isBlank(orgCode)) {
            orgCode = "";
        }
        if (StringUtils.isBlank(opCode)) {
            opCode = "";
        }
        // AuthorizCode, control_type and order_time are sent as fixed literals, the self-closing
        // properties carry no value, and user-supplied values are escaped with escapeXml.
        String xmlStr =
                new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='no'?>")
                .append("<message code='img_list_message'>").append("<request>").append("<properties>")
                .append("<property code='sys_code'>").append(StringEscapeUtils.escapeXml(sysCode)).append("</property>")
                .append("<property code='AuthorizCode'>").append("1111").append("</property>")
                .append("<property code='control_type'>").append("view").append("</property>")
                .append("<property code='orgCode'>").append(StringEscapeUtils.escapeXml(orgCode)).append("</property>")
                .append("<property code='riskClassCode'/>")
                .append("<property code='fun_code'>").append(StringEscapeUtils.escapeXml(funcode)).append("</property>")
                .append("<property code='custom_code'/>")
                .append("<property code='buss_id'>").append(StringEscapeUtils.escapeXml(busCode)).append("</property>")
                .append("<property code='user'>").append(StringEscapeUtils.escapeXml(user)).append("</property>")
                .append("<property code='psw'>").append(StringEscapeUtils.escapeXml(psw)).append("</property>")
                .append("<property code='op_code'>").append(StringEscapeUtils.escapeXml(opCode)).append("</property>")
                .append("<property code='fun_type'/>")
                .append("<property code='showFlwCode'/>")
                .append("<property code='order_time'>").append("1").append("</property>")
                .append("</properties>").append("</request>").append("</message>").toString();
        return DocumentHelper.parseText(xmlStr);
    }
}
