/*
 * 影像服务器的替身(stand-in)，不是真正的影像服务器：只用 JDK，在 127.0.0.1:7001 上提供本库调用的
 * /YZJImage/ 接口（上传批次、文件上传、计数、删除、影像列表、下载），影像只保存在内存中，
 * 不校验账号和密码。启动：java stubs/com/zennoria/img/stub/ImageServer.java
 */
package com.zennoria.img.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ImageServer {

    /** 一张影像 */
    static class Image {
        String name, srcName, type;
        byte[] data;
    }

    /** 一个上传批次：所属业务，报文中列出的影像，已收到的影像 */
    static class Batch {
        String business;
        Map<String, Image> listed = new HashMap<String, Image>();
        Map<String, Image> received = new LinkedHashMap<String, Image>();
    }

    /** 系统号/业务号 -> (影像名 -> 影像) */
    private static final Map<String, Map<String, Image>> store = new HashMap<String, Map<String, Image>>();
    private static final Map<String, Batch> batches = new HashMap<String, Batch>();

    interface Handler {
        byte[] handle(HttpExchange ex, byte[] body) throws Exception;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7001), 0);
        context(server, "IImgXmlUpLoadSyn", (ex, body) -> utf8(message(parse(body))));
        context(server, "ISerFileUp", (ex, body) -> utf8(fileUp(query(ex.getRequestURI().getRawQuery()), body)));
        context(server, "ImageReceive", (ex, body) -> utf8(imageList(parse(body))));
        context(server, "ImageDownLoadServlet", (ex, body) -> find(query(ex.getRequestURI().getRawQuery()).get("imgName")));
        server.start();
        System.out.println("image server stand-in listening on http://127.0.0.1:7001/YZJImage/");
    }

    private static void context(HttpServer server, String path, Handler handler) {
        server.createContext("/YZJImage/" + path, ex -> {
            byte[] out;
            int status = 200;
            try {
                out = handler.handle(ex, readAll(ex.getRequestBody()));
                if (out == null) {
                    status = 404;
                    out = utf8("not found");
                }
            } catch (Exception e) {
                status = 500;
                out = utf8(e.toString());
            }
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        });
    }

    /** IImgXmlUpLoadSyn：按报文 code 开批次、计数或删除 */
    private static String message(Document doc) throws Exception {
        String code = doc.getDocumentElement().getAttribute("code");
        if ("trans_res2".equals(code)) {
            String sys = text(doc, "/message/sys_head/sys_code");
            Batch batch = new Batch();
            batch.business = key(sys, text(doc, "/message/fun_head/flw_code"));
            String batchCode = UUID.randomUUID().toString().replace("-", "");
            StringBuilder sb = new StringBuilder("<message><response><properties><property code=\"syscode\">")
                    .append(esc(sys)).append("</property></properties>")
                    .append("<lists><list batchcode=\"").append(batchCode).append("\">");
            NodeList images = doc.getElementsByTagName("image");
            for (int i = 0; i < images.getLength(); i++) {
                Element e = (Element) images.item(i);
                Image img = new Image();
                img.name = e.getAttribute("name");
                img.srcName = e.getAttribute("disname");
                img.type = e.getAttribute("code");
                batch.listed.put(img.name, img);
                sb.append("<row><item code=\"name\">").append(esc(img.name)).append("</item></row>");
            }
            batches.put(batchCode, batch);
            return sb.append("</list></lists></response></message>").toString();
        }
        String sys = property(doc, "SystemCode"), bus = property(doc, "BusinessCode");
        if (sys.isEmpty() || bus.isEmpty()) {
            return result("0", "msg", "系统号和业务号不能为空");
        }
        if ("img_total_num".equals(code)) {
            Map<String, Image> images = store.get(key(sys, bus));
            return result("1", "totalNum", String.valueOf(images == null ? 0 : images.size()));
        }
        if ("img_delete_all".equals(code)) {
            Map<String, Image> removed = store.remove(key(sys, bus));
            boolean any = removed != null && !removed.isEmpty();
            return result(any ? "1" : "0", "msg", any ? "删除成功" : "没有影像");
        }
        return result("0", "msg", "未知报文：" + code);
    }

    /** ISerFileUp：接收批次中的一个文件，或以 isfinish=1 结束批次 */
    private static String fileUp(Map<String, String> q, byte[] body) throws Exception {
        Batch batch = batches.get(q.get("batchcode"));
        if (batch == null) {
            return "0";
        }
        if ("1".equals(q.get("isfinish"))) {
            batches.remove(q.get("batchcode"));
            Map<String, Image> images = store.get(batch.business);
            if (images == null) {
                images = new LinkedHashMap<String, Image>();
                store.put(batch.business, images);
            }
            images.putAll(batch.received);
            return "1";
        }
        Image img = batch.listed.get(q.get("filename"));
        if (img == null) {
            return "0";
        }
        if ("trans_res".equals(q.get("method"))) {
            img.data = Base64.getMimeDecoder().decode(query(new String(body, "UTF-8")).get("file"));
        } else if ("trans_res_big".equals(q.get("method"))) {
            img.data = body;
        } else {
            return "0";
        }
        batch.received.put(img.name, img);
        return "1";
    }

    /** ImageReceive：列出该业务的影像 */
    private static String imageList(Document doc) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message><response><pages>");
        Map<String, Image> images = store.get(key(property(doc, "sys_code"), property(doc, "buss_id")));
        if (images != null) {
            for (Image img : images.values()) {
                sb.append("<page imgTypeCode=\"").append(esc(img.type)).append("\"><img imgName=\"").append(esc(img.name))
                        .append("\" srcName=\"").append(esc(img.srcName)).append("\" getImgURL=\"")
                        .append(esc("?imgName=" + URLEncoder.encode(img.name, "UTF-8"))).append("\"/></page>");
            }
        }
        return sb.append("</pages></response></message>").toString();
    }

    /** ImageDownLoadServlet：按影像名取影像内容，找不到时为 null */
    private static byte[] find(String name) {
        for (Map<String, Image> images : store.values()) {
            if (images.containsKey(name)) {
                return images.get(name).data;
            }
        }
        return null;
    }

    private static String result(String result, String code, String value) {
        return "<message><response><properties><property code=\"result\">" + result + "</property><property code=\""
                + code + "\">" + esc(value) + "</property></properties></response></message>";
    }

    private static String key(String sys, String bus) {
        return sys + "/" + bus;
    }

    private static String property(Document doc, String code) throws Exception {
        return text(doc, "/message/request/properties/property[@code='" + code + "']").trim();
    }

    private static String text(Document doc, String path) throws Exception {
        XPath xpath = XPathFactory.newInstance().newXPath();
        return (String) xpath.evaluate(path, doc, XPathConstants.STRING);
    }

    private static Document parse(byte[] body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    private static Map<String, String> query(String query) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String s) throws IOException {
        return s.getBytes("UTF-8");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
