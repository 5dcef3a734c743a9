/*
 * Part of the stub server (see StubServer): the books, channels and page templates of the data
 * folder, read afresh on each call.
 *
 *   books/<id>/book.json        {"name", "author", "intro", "serial", "freeChapterCount", "chapterPrice"}
 *   books/<id>/chapters/<n>.txt chapter n (from 1): first line the title, then the text
 *   channels.json               [{"id", "name", "books": [ids]}]
 *   pages/<name>.html           page templates with {{placeholders}}
 */
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Library {

    public static class Book {
        public String id;
        public String name;
        public String author;
        public String intro;
        public boolean serial;
        /** Chapters 1..freeChapterCount are free; later ones must be paid for. */
        public int freeChapterCount;
        public double chapterPrice;
        public transient List<Chapter> chapters;

        public Chapter chapter(int index) {
            return index >= 1 && index <= chapters.size() ? chapters.get(index - 1) : null;
        }
    }

    public static class Chapter {
        public int index;
        public String title;
        public String text;

        /** The chapter as the servers send it: the title in a title tag, then the text. */
        public String content() {
            return "<title>" + title + "</title>\n" + text;
        }
    }

    public static class Channel {
        public String id;
        public String name;
        public List<String> books;
    }

    private static final Gson GSON = new Gson();

    private final File dir;

    public Library(File dataDir) {
        this.dir = dataDir;
    }

    /** The book, or null when there is none with this id. */
    public Book book(String id) throws IOException {
        File bookDir = new File(dir, "books/" + id);
        if (id.isEmpty() || id.contains("/") || id.contains("..") || !bookDir.isDirectory()) {
            return null;
        }
        Book book = GSON.fromJson(read(new File(bookDir, "book.json")), Book.class);
        book.id = id;
        book.chapters = new ArrayList<>();
        for (int n = 1; new File(bookDir, "chapters/" + n + ".txt").isFile(); n++) {
            String text = read(new File(bookDir, "chapters/" + n + ".txt")).trim();
            int newline = text.indexOf('\n');
            Chapter chapter = new Chapter();
            chapter.index = n;
            chapter.title = newline < 0 ? text : text.substring(0, newline).trim();
            chapter.text = newline < 0 ? "" : text.substring(newline + 1);
            book.chapters.add(chapter);
        }
        return book;
    }

    /** All books, by id. */
    public List<Book> books() throws IOException {
        String[] ids = new File(dir, "books").list();
        Arrays.sort(ids);
        List<Book> books = new ArrayList<>();
        for (String id : ids) {
            books.add(book(id));
        }
        return books;
    }

    /** Books whose name or author contains the keyword (ignoring case); none for an empty keyword. */
    public List<Book> search(String keyword) throws IOException {
        List<Book> found = new ArrayList<>();
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return found;
        }
        for (Book book : books()) {
            if (book.name.toLowerCase(Locale.ROOT).contains(key) || book.author.toLowerCase(Locale.ROOT).contains(key)) {
                found.add(book);
            }
        }
        return found;
    }

    public List<Channel> channels() throws IOException {
        return Arrays.asList(GSON.fromJson(read(new File(dir, "channels.json")), Channel[].class));
    }

    /** The channel, or null. */
    public Channel channel(String id) throws IOException {
        for (Channel channel : channels()) {
            if (channel.id.equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /** pages/<name>.html with each {{key}} replaced by its value. */
    public String page(String name, Map<String, String> values) throws IOException {
        String page = read(new File(dir, "pages/" + name + ".html"));
        for (Map.Entry<String, String> entry : values.entrySet()) {
            page = page.replace("{{" + entry.getKey() + "}}", entry.getValue());
        }
        return page;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
