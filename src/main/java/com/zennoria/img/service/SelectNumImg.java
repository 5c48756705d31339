/*
 * Asks an image server how many images exist for one business code and returns the answer as text.
 * selectImage posts the request built by reqXml to the same IImgXmlUpLoadSyn endpoint used for
 * deletion. It returns the totalNum property when result is "1", and otherwise the msg property.
 * Every exception is logged and its toString is returned instead of being thrown. A count, a
 * server message and an error description therefore arrive in the same String, and callers must
 * tell them apart. main runs one query, taking the host from the img.ip system property.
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

public class SelectNumImg {

    private static Log log = LogFactory.getLog(SelectNumImg.class);

    /**
     * @param busCode 业务号
     * @param sysCode 系统代码
     * @param orgCode 机构代码
     * @param opCode 操作人
     * @param ip 影像服务器的地址
     * @description:根据业务号查询影像数量
     */
    public String selectImage(String busCode, String sysCode, String orgCode,
        String opCode, String ip) {
        // Declared outside the try so finally can release its entity when execute succeeded.
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        // The same endpoint as deletion; the message code in the request body selects the counting
        // operation.
        String IMG_URL = "http://" + ip + ":7001/YZJImage/IImgXmlUpLoadSyn";
        try {
            // Only busCode and sysCode are required, and no login credentials are included in this
            // request.
            Document reqXml = reqXml(busCode,sysCode,  orgCode, opCode);
            HttpPost post = new HttpPost(IMG_URL);
            HttpEntity entity = new StringEntity(reqXml.asXML(),"UTF-8");
            post.setEntity(entity);
            response = client.execute(post);

            InputStream in = response.getEntity().getContent();
            String imgDocStr = IOUtils.toString(in,"UTF-8");
            Document document = DocumentHelper.parseText(imgDocStr);
            // get(0) throws IndexOutOfBoundsException if the result property is absent, and the
            // catch then returns that exception's text.
            Element ele = (Element) document
                    .selectNodes("/message/response/properties/property[@code='result']").get(0);
            String result = ele.getTextTrim();
            // For example, result "1" with totalNum "12" returns "12", while result "0" falls
            // through and returns the msg text.
            if ("1".equals(result)) {
                Element msgNode = (Element) document
                        .selectNodes("/message/response/properties/property[@code='totalNum']").get(0);
                return msgNode.getTextTrim();
            }
            // A reply lacking msg makes get(0) throw, so the caller receives the exception text
            // instead.
            Element msgNode = (Element) document.selectNodes("/message/response/properties/property[@code='msg']").get(0);
            return msgNode.getTextTrim();
        } catch (Exception e) {
            log.error(e);
            // Returns text such as the exception class name followed by its message, e.g. the
            // blank-busCode message thrown by reqXml.
            return e.toString();
        }finally {
            if (response != null) {
                try {
                    // Consuming the entity frees the connection; an IOException here is only
                    // logged and does not change the returned value.
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e);
                }
            }
            // Runs after the return value has been computed, on success and failure alike.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 拼接请求参数xml
     *
     * @throws Exception
     */
    private Document reqXml(String busCode, String sysCode, String orgCode,
            String opCode) throws Exception {
        // A blank value (null, empty or whitespace only) throws, and the message reaches the
        // caller through selectImage's catch.
        if (StringUtils.isBlank(busCode)) {
            throw new Exception("业务号不能为空");
        }
        if (StringUtils.isBlank(sysCode)) {
            throw new Exception("系统号不能为空");
        }
        // Optional fields are normalized to "" so they are sent as empty elements.
        if (StringUtils.isBlank(orgCode)) {
            orgCode = "";
        }
        if (StringUtils.isBlank(opCode)) {
            opCode = "";
        }
        String xmlStr =
                new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='no'?>")
                .append("<message code='img_total_num'>").append("<request>").append("<properties>")
                .append("<property code='SystemCode'>").append(StringEscapeUtils.escapeXml(sysCode)).append("</property>")
                .append("<property code='OrgCode'>").append(StringEscapeUtils.escapeXml(orgCode)).append("</property>")
                .append("<property code='BusinessCode'>").append(StringEscapeUtils.escapeXml(busCode)).append("</property>")
                .append("<property code='UserCode'>").append(StringEscapeUtils.escapeXml(opCode)).append("</property>")
                .append("</properties>").append("</request>").append("</message>").toString();
        return DocumentHelper.parseText(xmlStr);
    }

    /**
     * Sends orgCode and opCode empty, which reqXml keeps as "", and uses a default host when
     * img.ip is unset.
     */
    public static void main(String[] args) {
        SelectNumImg selectImage = new SelectNumImg();
        String num = selectImage.selectImage(
                "2019051300000401", "zjk_zxcx", "", "",System.getProperty("img.ip", "203.0.113.56"));
        System.out.println("num:" + num);
    }
}
