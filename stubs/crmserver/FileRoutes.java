/*
 * Part of the CRM server stand-in: the upload servlet. The app posts files to it as
 * multipart/form-data, one part named "file" per file with its file name (video/util/UploadUtil:
 * follow-up photos and voice clips, the profile picture), and puts the attachmentPath of the
 * reply after the base URL of the login reply (Constant.imageUrl) to show or download a file. The
 * bytes are kept in memory and served back on GET at that path (CrmServer.serve).
 */
package crmserver;

import crmserver.CrmServer.Request;
import crmserver.CrmServer.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FileRoutes {

	static void register(final CrmServer server) {
		// Stores each file part and answers, in the order sent:
		// {"rs":1,"result":[{attachmentName, attachmentPath, attachmentSuffix}]}.
		server.route("servlet/fileServlet", new Route() {
			public JSONObject handle(Request request) throws JSONException {
				if (request.files.isEmpty()) {
					return CrmServer.refuse("没有上传文件");
				}
				JSONArray result = new JSONArray();
				for (Multipart.FilePart file : request.files) {
					int dot = file.fileName.lastIndexOf('.');
					String suffix = dot < 0 ? "" : file.fileName.substring(dot + 1);
					// A numbered path, so names with spaces or other characters need no escaping
					// in the URL and equal names do not overwrite each other.
					String path = "upload/" + (server.storedFiles.size() + 1) + (dot < 0 ? "" : "." + suffix);
					server.storedFiles.put(path, file.content);
					result.put(new JSONObject().put("attachmentName", file.fileName).put("attachmentPath", path)
							.put("attachmentSuffix", suffix));
				}
				return CrmServer.ok().put("result", result);
			}
		});
	}
}
