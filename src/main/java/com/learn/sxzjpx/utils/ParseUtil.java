/*
 * Reads a SCORM manifest into a two-level ScormBean tree under the first organization element. It
 * first maps every resource identifier in the document to its href. It then builds beans for the
 * organization, its direct item children and their direct item children, resolving each href
 * through that map. Items nested any deeper are not read.
 */
package com.learn.sxzjpx.utils;

import com.learn.sxzjpx.bean.ScormBean;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SCORM imsmanifest.xml 解析
 */
public class ParseUtil {

    /**
     * Root = the first organization (title, identifier); childList = its items, each with its
     * child items. href comes from the resource named by identifierref. Throws when the file is
     * missing or malformed.
     */
    public ScormBean parseCourseManifestList(String path) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        Map<String, String> hrefs = new HashMap<>();
        NodeList resources = doc.getElementsByTagName("resource");
        for (int i = 0; i < resources.getLength(); i++) {
            Element r = (Element) resources.item(i);
            hrefs.put(r.getAttribute("identifier"), r.getAttribute("href"));
        }
        // With no organization element, item(0) is null and bean() throws NullPointerException, in
        // line with the documented throw on malformed files.
        Element org = (Element) doc.getElementsByTagName("organization").item(0);
        ScormBean root = bean(org, hrefs);
        // Only direct item children are taken; getElementsByTagName would also return nested items
        // and flatten the tree.
        for (Element item : children(org, "item")) {
            ScormBean group = bean(item, hrefs);
            for (Element child : children(item, "item")) {
                group.childList.add(bean(child, hrefs));
            }
            root.childList.add(group);
        }
        return root;
    }

    private static ScormBean bean(Element e, Map<String, String> hrefs) {
        ScormBean b = new ScormBean();
        List<Element> title = children(e, "title");
        b.title = title.isEmpty() ? "" : title.get(0).getTextContent().trim();
        b.identifier = e.getAttribute("identifier");
        b.identifierref = e.getAttribute("identifierref");
        // Any item whose identifierref has no matching resource gets a null href.
        b.href = hrefs.get(b.identifierref);
        return b;
    }

    /**
     * Walks only immediate children and skips text and comment nodes; names must match exactly, so
     * a prefixed element name would not match.
     */
    private static List<Element> children(Node parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
