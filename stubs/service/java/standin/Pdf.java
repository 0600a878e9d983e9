/*
 * Stand-in insurer service: the one-page PDFs it builds from its data (forms, lists, e-cards),
 * written by hand in Helvetica (F1) and Helvetica-Bold (F2).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Pdf {

    private Pdf() {
    }

    /** An A4 page: the title in bold, then the lines in 10 pt, long lines wrapped; what doesn't fit is left out. */
    static byte[] a4(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F2 15 Tf 50 790 Td (").append(text(title)).append(") Tj ET\n");
        int y = 760;
        for (String line : lines) {
            for (String part : wrap(line, 95)) {
                if (y >= 40) {
                    text.append("BT /F1 10 Tf 50 ").append(y).append(" Td (").append(text(part)).append(") Tj ET\n");
                    y -= 14;
                }
            }
        }
        return page(595, 842, text.toString());
    }

    /** A one-page document of the given size (points) whose page draws the given content stream. */
    static byte[] page(int width, int height, String content) {
        byte[] stream = content.getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /Font"
                        + " << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>",
                null
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n");
            if (objects[i] != null) {
                write(out, objects[i] + "\n");
            } else {
                write(out, "<< /Length " + stream.length + " >>\nstream\n");
                out.write(stream, 0, stream.length);
                write(out, "\nendstream\n");
            }
            write(out, "endobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(out, String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    /** A PDF string literal's content: Latin-1 only, the rupee sign as "Rs.", with \ ( ) escaped. */
    static String text(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.replace("\u20b9", "Rs.").toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') {
                b.append('\\').append(c);
            } else if (c < 32 || c > 255) {
                b.append(c == '\t' ? ' ' : '?');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static List<String> wrap(String line, int width) {
        List<String> parts = new ArrayList<>();
        String rest = line;
        while (rest.length() > width) {
            int cut = rest.lastIndexOf(' ', width);
            if (cut <= 4) {
                cut = width;
            }
            parts.add(rest.substring(0, cut));
            rest = "    " + rest.substring(cut).trim();
        }
        parts.add(rest);
        return parts;
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
