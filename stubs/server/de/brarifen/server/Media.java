// Stand-in for the hosts of pictures, audio, video, e-books and web pages (app_base_url, site_base_url, noaa_base_url,
// vedur_base_url, vegagerdin_url, openweathermap_image_base_url, ebook_url, the backend's /image paths and the
// podcast episodes): plain placeholders made here. A picture is a small solid PNG coloured after its path; audio and
// video are a minute of silent MP3; an e-book is a PDF of its text in ebooks.json, behind the login of that
// file; a page of the site is the blog post or page of blog.json with that link, else a list of them.
package de.brarifen.server;

import static de.brarifen.server.LocalServer.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.brarifen.server.LocalServer.Call;
import de.brarifen.server.LocalServer.Reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
    /** Last-Modified of every placeholder: they do not change while the server runs. */
    private static final String STARTED = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    /** 2297 MPEG-1 layer III frames of 26 ms (32 kbit/s, 44.1 kHz, mono): a minute. */
    private static final int SILENT_FRAMES = 2297;

    private Media() {
    }

    static Object image(Call c) throws IOException {
        // Unlike a real image host, which answers a name it does not hold with an error, this stub
        // returns a 200 picture for any path ending in an image extension, with its colour taken
        // from the path's hash.
        int h = c.ex.getRequestURI().getPath().hashCode();
        return new Reply(200, "image/png", png(160, 120, 80 + (h & 0x7f), 80 + (h >> 8 & 0x7f), 80 + (h >> 16 & 0x7f)))
                .header("Last-Modified", STARTED);
    }

    static byte[] png(int width, int height, int r, int g, int b) throws IOException {
        int row = 1 + 3 * width;
        byte[] raw = new byte[height * row];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int i = y * row + 1 + 3 * x;
                raw[i] = (byte) r;
                raw[i + 1] = (byte) g;
                raw[i + 2] = (byte) b;
            }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(deflated)) {
            z.write(raw);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Silent frames: a header and all-zero side information and data decode as silence. */
    static Object audio(Call c) {
        // The call is ignored: every audio or video path, including an .mp4 or .m4a one, gets the
        // same silent MP3 bytes typed as audio/mpeg, not the recording its name points to.
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = 0x10;
        frame[3] = (byte) 0xC0;
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        for (int i = 0; i < SILENT_FRAMES; i++) mp3.writeBytes(frame);
        return new Reply(200, "audio/mpeg", mp3.toByteArray()).header("Last-Modified", STARTED);
    }

    static Object ebook(Call c) {
        JsonObject ebooks = data("ebooks.json").getAsJsonObject();
        String login = ebooks.get("user").getAsString() + ":" + ebooks.get("password").getAsString();
        if (!("Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8))).equals(c.header("Authorization")))
            return Reply.error(401, "login needed").header("WWW-Authenticate", "Basic realm=\"ebooks\"");
        JsonObject book = ebooks.getAsJsonObject("books").getAsJsonObject(c.part(1));
        if (book == null) return Reply.error(404, "no such e-book");
        List<String> pages = new ArrayList<>(List.of(book.get("title").getAsString()));
        book.getAsJsonArray("pages").forEach(p -> pages.add(p.getAsString()));
        return new Reply(200, "application/pdf", pdf(pages));
    }

    /** A PDF of one page per text, in Helvetica, lines wrapped at 80 characters (text outside Latin-1 shows as "?"). */
    static byte[] pdf(List<String> pages) {
        List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        StringBuilder kids = new StringBuilder();
        for (String page : pages) {
            StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 56 790 Td");
            List<String> lines = new ArrayList<>(List.of(""));
            for (String word : page.split(" ")) {
                String last = lines.get(lines.size() - 1);
                if (!last.isEmpty() && last.length() + word.length() >= 80) lines.add(word);
                else lines.set(lines.size() - 1, last.isEmpty() ? word : last + " " + word);
            }
            for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
            text.append(" ET");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + objects.size() + " 0 R >>");
            kids.append(objects.size()).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xrefAt = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefAt).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The blog post or page whose link is this address, else the list of them. */
    static Object page(Call c) {
        String url = ("http://" + c.header("Host") + c.ex.getRequestURI().getPath()).replaceAll("/$", "");
        JsonObject blog = data("blog.json").getAsJsonObject();
        StringBuilder list = new StringBuilder("<ul>");
        for (String kind : List.of("posts", "pages"))
            for (JsonElement e : blog.getAsJsonArray(kind)) {
                JsonObject p = e.getAsJsonObject();
                String title = p.getAsJsonObject("title").get("rendered").getAsString(), link = p.get("link").getAsString();
                if (url.equals(link.replaceAll("/$", ""))) return html(title, p.getAsJsonObject("content").get("rendered").getAsString());
                list.append("<li><a href=\"").append(escape(link)).append("\">").append(title).append("</a></li>");
            }
        return html("Travel guide", list.append("</ul>").toString());
    }

    /** A page of a title and a body, both HTML. */
    static Reply html(String title, String body) {
        return Reply.text("text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n" + body + "\n</body></html>\n");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
