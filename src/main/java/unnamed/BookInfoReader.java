/*
 * Parses a shelf info file with the platform DOM parser and copies each recognised child element
 * of the root into a new GuGuBook through its setters, converting number and boolean text on the
 * way. The method keeps no state, so each call is independent.
 */
package unnamed;

import android.content.Context;

import com.iflytek.ggread.mvp.bean.GuGuBook;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a shelf ".info" file, the XML written by {@link GuGuBook#toXml()}, back into a book.
 */
public class BookInfoReader {

    /**
     * @return the book, or null when the file is missing or cannot be read
     */
    public static GuGuBook read(Context context, String path) {
        File file = new File(path);
        // Missing paths and directories return null before any parsing starts.
        if (!file.isFile()) {
            return null;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            GuGuBook book = new GuGuBook();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Whitespace text and comments between elements are children too; only elements
                // carry fields.
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String value = node.getTextContent();
                // Tags match exactly. An unknown tag is ignored, and a repeated tag keeps its last
                // value because the setters overwrite.
                switch (node.getNodeName()) {
                    case "contentID": book.setContentID(value); break;
                    case "contentName": book.setContentName(value); break;
                    case "writerName": book.setWriterName(value); break;
                    case "coverURL": book.setCoverURL(value); break;
                    // Text such as "12a" or an empty element throws NumberFormatException, and the
                    // catch below then returns null for the whole book.
                    case "chapterListSize": book.setChapterListSize(Integer.parseInt(value)); break;
                    case "feeChapterIndex": book.setFeeChapterIndex(Integer.parseInt(value)); break;
                    case "latestChapterIndex": book.setLatestChapterIndex(Integer.parseInt(value)); break;
                    case "contentType": book.setContentType(Integer.parseInt(value)); break;
                    // parseBoolean never throws: anything other than "true" in any letter case,
                    // such as "1", gives false.
                    case "serial": book.setSerial(Boolean.parseBoolean(value)); break;
                    case "isFinish": book.setIsFinish(Boolean.parseBoolean(value)); break;
                    case "bookSource": book.setBookSource(Integer.parseInt(value)); break;
                    case "publishFile": book.setPublishFile(value); break;
                    case "itemType": book.setItemType(Integer.parseInt(value)); break;
                    case "chapterIndex": book.setChapterIndex(Integer.parseInt(value)); break;
                    case "chapterName": book.setChapterName(value); break;
                    case "bookmarkOffset": book.setBookmarkOffset(Integer.parseInt(value)); break;
                    case "listenLastTime": book.setListenLastTime(Boolean.parseBoolean(value)); break;
                    case "nextReadTime": book.setNextReadTime(Long.parseLong(value)); break;
                    default: break;
                }
            }
            return book;
        } catch (Exception e) {
            // Every parse or conversion failure is printed and answered with null, the same as a
            // missing file, so callers cannot tell the two apart.
            e.printStackTrace();
            return null;
        }
    }
}
