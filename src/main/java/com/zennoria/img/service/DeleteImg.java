/*
 * Sends a request to delete all images for one business code to an image server, and reports
 * whether the server's result property equals "1". deleteImage builds the request document with
 * reqXml and posts it as UTF-8 to port 7001 on the given host. It then parses the XML reply and
 * reads the property with code result. Any exception from validation, network or parsing is logged
 * and turned into false. The finally block releases the response entity and shuts down the
 * client's connection manager on every path.
 */
package com.zennoria.img.service;

import java.io.IOException;
import java.io.InputStream;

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

/**
 * @description:根据业务号删除影像
 */
public class DeleteImg {

    private static Log log = LogFactory.getLog(DeleteImg.class);

    /**
     * @param busCode 业务号
     * @param sysCode 系统代码
     * @param orgCode 机构代码
     * @param opCode 操作人
     * @param ip 影像服务器的地址
     * @param user 登录用户名
     * @param psw 登录密码
     * @description:根据业务号删除影像
     */
    public  boolean deleteImage(String busCode, String sysCode, String orgCode,
        String opCode, String ip, String user, String psw) {
        // Declared outside the try so finally can release its entity; it stays null when
        // validation or execute throws.
        HttpResponse response = null;
        // A fresh client per call, whose connection manager is shut down in finally, so an
        // instance is never reused across calls.
        HttpClient client = new DefaultHttpClient();
        // ip is pasted between the scheme and the fixed port, so it must be a bare host name or
        // address.
        String IMG_URL = "http://" + ip + ":7001/YZJImage/IImgXmlUpLoadSyn";
        try {
            // A blank required field makes reqXml throw before any request is sent, which the
            // catch turns into false.
            Document reqXml = reqXml(busCode,sysCode,  orgCode,
                    opCode, user, psw);
            HttpPost post = new HttpPost(IMG_URL);
            HttpEntity entity = new StringEntity(reqXml.asXML(),"UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            InputStream in = response.getEntity().getContent();
            // The reply is decoded as UTF-8 whatever charset the response headers declare.
            String imgDocStr = IOUtils.toString(in,"UTF-8");
            Document document = DocumentHelper.parseText(imgDocStr);
            // get(0) throws IndexOutOfBoundsException when the reply has no result property, and a
            // response without an entity throws NullPointerException above; both end in the catch
            // as false.
            Element ele = (Element) document
                    .selectNodes("/message/response/properties/property[@code='result']").get(0);
            String result = ele.getTextTrim();
            // Only the trimmed text exactly "1" counts as success; "0", an empty element or any
            // other text returns false, with finally still running.
            if (!"1".equals(result)) {
                return false;
            }
        } catch (Exception e) {
            log.error(e);
            return false;
        }finally {
            if (response != null) {
                try {
                    // Consuming the entity frees the underlying connection; an IOException here is
                    // only logged and does not change the returned value.
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            client.getConnectionManager().shutdown();
        }
        // Reached only when no exception occurred and the result was "1".
        return true;
    }

    /**
     * 拼接请求参数xml
     *
     * @throws Exception
     */
    private Document reqXml(String busCode, String sysCode, String orgCode,
            String opCode, String user, String psw) throws Exception {
        // Checks run in the order busCode, sysCode, opCode, user, psw, so the first blank one
        // (null, empty or whitespace only) decides the message.
        if (StringUtils.isBlank(busCode)) {
            throw new Exception("业务号不能为空");
        }
        if (StringUtils.isBlank(sysCode)) {
            throw new Exception("系统号不能为空");
        }
        if (StringUtils.isBlank(opCode)) {
            throw new Exception("操作人不能为空");
        }
        if (StringUtils.isBlank(user)) {
            throw new Exception("账号不能为空");
        }
        if (StringUtils.isBlank(psw)) {
            throw new Exception("密码不能为空");
        }
        // orgCode is optional; a blank value becomes "" so the OrgCode element is written empty.
        if (StringUtils.isBlank(orgCode)) {
            orgCode = "";
        }
        if (StringUtils.isBlank(opCode)) {
            opCode = "";
        }
        // Every value passes through escapeXml so markup characters cannot break the document,
        // e.g. busCode "A&B" is sent as "A&amp;B".
        String xmlStr =
                new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='no'?>")
                .append("<message code='img_delete_all'>").append("<request>").append("<properties>")
                .append("<property code='SystemCode'>").append(StringEscapeUtils.escapeXml(sysCode)).append("</property>")
                .append("<property code='OrgCode'>").append(StringEscapeUtils.escapeXml(orgCode)).append("</property>")
                .append("<property code='BusinessCode'>").append(StringEscapeUtils.escapeXml(busCode)).append("</property>")
                .append("<property code='UserCode'>").append(StringEscapeUtils.escapeXml(opCode)).append("</property>")
                .append("<property code='user'>").append(StringEscapeUtils.escapeXml(user)).append("</property>")
                .append("<property code='psw'>").append(StringEscapeUtils.escapeXml(psw)).append("</property>")
                .append("</properties>")
                .append("</request>").append("</message>").toString();

        // The string is parsed into a Document, which deleteImage serializes again with asXML
        // before posting.
        return DocumentHelper.parseText(xmlStr);
    }

    /**
     * Runs one sample deletion against the local host and prints the boolean outcome.
     */
    public static void main(String[] args) {
        DeleteImg deleteImg = new DeleteImg();
        boolean flag = deleteImg.deleteImage("032501",
                "gdxt", "root", "001","127.0.0.1","gdxt","your-password");
        System.out.println("flag:" + flag);
    }
}
