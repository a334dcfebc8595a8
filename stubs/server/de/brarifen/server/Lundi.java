// Stand-in for the question answering behind Lundi (backend_base_url /api/lundi/...): a question gets the answer of
// the closest question in lundi.json (most words in common). No speech recogniser is rebuilt: an uploaded recording
// is named by its length as the question's text and answered like any other question.
package de.brarifen.server;

import static de.brarifen.server.LocalServer.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.brarifen.server.LocalServer.Call;
import de.brarifen.server.LocalServer.Reply;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

final class Lundi {
    /** Questions asked while the server runs, each with the language of the entry that answered it. */
    private static final List<String[]> asked = new CopyOnWriteArrayList<>();

    private Lundi() {
    }

    private static Set<String> words(String text) {
        return Arrays.stream(text.toLowerCase().split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toSet());
    }

    /** {"text": question, "answer": …} from the entry sharing the largest part of its words with the question. */
    private static Object answer(String question) {
        JsonObject qna = data("lundi.json").getAsJsonObject(), best = null;
        Set<String> words = words(question);
        double bestScore = 0;
        for (JsonElement e : qna.getAsJsonArray("qna")) {
            Set<String> common = new HashSet<>(words), all = new HashSet<>(words);
            Set<String> other = words(e.getAsJsonObject().get("question").getAsString());
            common.retainAll(other);
            all.addAll(other);
            double score = all.isEmpty() ? 0 : (double) common.size() / all.size();
            if (score > bestScore) {
                bestScore = score;
                best = e.getAsJsonObject();
            }
        }
        String lang = best == null ? "en" : best.get("lang").getAsString();
        asked.add(new String[]{lang, question});
        return Map.of("text", question, "answer", best == null ? qna.getAsJsonObject("fallback").get(lang).getAsString() : best.get("answer").getAsString());
    }

    static Object chat(Call c) throws IOException {
        return answer(c.json().get("question").getAsString());
    }

    /** The "file" part of the multipart upload stands for the question it records. */
    static Object transcription(Call c) throws IOException {
        String type = c.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so positions in the text are positions in the body
        String body = new String(c.body(), StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"file\"");
        int start = body.indexOf("\r\n\r\n", part) + 4, end = body.indexOf("\r\n" + boundary, start);
        if (part < 0 || end < 0) return Reply.error(400, "no file part");
        byte[] audio = Arrays.copyOfRange(c.body(), start, end);
        return answer("A recording of " + length(audio));
    }

    /** The duration in an MPEG-4 file's movie header, else the size. */
    private static String length(byte[] audio) {
        int at = new String(audio, StandardCharsets.ISO_8859_1).indexOf("mvhd");
        if (at >= 0 && at + 36 <= audio.length) {
            ByteBuffer b = ByteBuffer.wrap(audio);
            boolean v1 = audio[at + 4] == 1;
            long scale = Integer.toUnsignedLong(b.getInt(at + (v1 ? 24 : 16)));
            long duration = v1 ? b.getLong(at + 28) : Integer.toUnsignedLong(b.getInt(at + 20));
            if (scale > 0) return Math.round((double) duration / scale) + " seconds";
        }
        return audio.length + " bytes";
    }

    /** The questions of lundi.json in a language, then those asked in it since the server started. */
    static Object questions(Call c) {
        String lang = c.part(1);
        List<String> questions = new ArrayList<>();
        for (JsonElement e : data("lundi.json").getAsJsonObject().getAsJsonArray("qna"))
            if (e.getAsJsonObject().get("lang").getAsString().equals(lang)) questions.add(e.getAsJsonObject().get("question").getAsString());
        for (String[] q : asked) if (q[0].equals(lang)) questions.add(q[1]);
        return questions;
    }
}
