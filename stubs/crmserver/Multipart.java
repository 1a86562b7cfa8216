/*
 * Part of the CRM server stand-in: reads a multipart/form-data body into its text fields and
 * its file parts (in the order sent, each with its field name and file name).
 */
package crmserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {

	/** One uploaded file. */
	static class FilePart {
		final String name;
		final String fileName;
		final byte[] content;

		FilePart(String name, String fileName, byte[] content) {
			this.name = name;
			this.fileName = fileName;
			this.content = content;
		}
	}

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	static void parse(byte[] body, String contentType, Map<String, String> params, List<FilePart> files) {
		String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		// ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(boundary);
		while (start >= 0) {
			int headerStart = start + boundary.length() + 2;
			int headerEnd = text.indexOf("\r\n\r\n", headerStart);
			int next = text.indexOf("\r\n" + boundary, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(headerStart, headerEnd);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				byte[] content = new byte[next - headerEnd - 4];
				System.arraycopy(body, headerEnd + 4, content, 0, content.length);
				Matcher fileName = FILENAME.matcher(headers);
				if (fileName.find()) {
					// The app writes the file name in UTF-8.
					files.add(new FilePart(name.group(1),
							new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
							content));
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			start = next + 2;
		}
	}
}
