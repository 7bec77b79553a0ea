/*
 * Wraps the note service's HTTP endpoints as blocking calls that turn server replies into beans or
 * success flags. Each method builds a URL from Constants.BASE_URL and a fixed path, always adds
 * version=1.0, and sends it through the shared httpUtil. GET-style reads parse the body with Gson
 * and return null when the body is not JSON. Most writes compare the response status with one
 * expected code and return false on any other code. Any exception is rethrown as TaskException,
 * and no method relies on another having been called first.
 */
package com.belterix.lzxnote.note.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belterix.lzxnote.common.Constants;
import com.belterix.lzxnote.http.HttpRequestResult;
import com.belterix.lzxnote.http.HttpUtils;
import com.belterix.lzxnote.http.TaskException;
import com.belterix.lzxnote.note.NoteItem;
import com.belterix.lzxnote.note.bean.NoteEditStatusInfo;
import com.belterix.lzxnote.note.bean.NoteShareInfo;
import com.belterix.lzxnote.note.bean.NotebooksInfo;
import com.belterix.lzxnote.note.bean.NotesInfo;
import com.belterix.lzxnote.note.bean.SaveNotebookInfo;
import com.belterix.lzxnote.note.bean.TemplateInfo;
import com.belterix.lzxnote.utils.StringUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteApi {
	
	/**
	 * Created once per NoteApi and reused by every method for GETs, POSTs and the default POST
	 * header; formatUrl is called statically instead.
	 */
	HttpUtils httpUtil = new HttpUtils();
	
	/**
	 * Fetches one page of notes, optionally filtered by notebook and search term; page and
	 * page_size are sent as given, with no range check.
	 */
	public NotesInfo getNotes(String notebookId, String search, int page,
			int page_size) throws TaskException {
		NotesInfo result = null;
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notes.do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", page);
			param.put("page_size", page_size);
            // A null or empty notebookId leaves the filter out entirely rather than sending an
            // empty value.
            if (StringUtils.isNotEmpty(notebookId)) {
            	param.put("notebookId", notebookId);
			}
            if (StringUtils.isNotEmpty(search)) {
            	// Encoded twice, so the URL carries a doubly escaped term: "a b" becomes "a+b" and
            	// then "a%2Bb", and "%" ends up as "%2525". Dropping one pass changes what the
            	// server receives.
            	search = URLEncoder.encode(search, "utf-8");
            	search = URLEncoder.encode(search, "utf-8");
            	param.put("search", search);
			}
            param.put("version", "1.0");
            
            url = HttpUtils.formatUrl(url, param);
			
			String jsonString = httpUtil.httpGetForString(url);
			
			// A body that fails isJson, for example an empty reply, leaves result null instead of
			// throwing, so callers must check for null.
			if (StringUtils.isJson(jsonString)) {
				result =  new Gson().fromJson(jsonString, NotesInfo.class);
			}
		} catch (Exception e) {
			// Wraps everything caught here, including Gson parse errors and
			// UnsupportedEncodingException, so callers handle a single exception type.
			throw new TaskException(e);
		}
		return result;
			
	}
	
	/**
	 * Unlike search, order and orderBy are put into the map even when they are null or empty.
	 */
	public List<NotebooksInfo> getNotebooks(String search, String order, String orderBy) throws TaskException {
		List<NotebooksInfo> result = null;
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notebooks.do";
			Map<String, Object> param = new HashMap<String, Object>();
			if (StringUtils.isNotEmpty(search)) {
				search = URLEncoder.encode(search, "utf-8");
				search = URLEncoder.encode(search, "utf-8");
				param.put("search", search);
			}
			param.put("order", order);
			param.put("orderBy", orderBy);
			param.put("version", "1.0");
			
			url = HttpUtils.formatUrl(url, param);
			
			String jsonString = httpUtil.httpGetForString(url);
			
			if(StringUtils.isJson(jsonString)){
				// TypeToken keeps the List element type at runtime, so Gson builds NotebooksInfo
				// objects instead of generic maps.
				Type type = new TypeToken<List<NotebooksInfo>>(){}.getType();
				result = new Gson().fromJson(jsonString, type);
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return result;
	}
	
	/**
	 * noteId is concatenated into the path without encoding. A null id produces the literal text
	 * "null" in the URL.
	 */
	public NoteItem getOneNote(String noteId) throws TaskException {
		NoteItem result = null;
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notes/" + noteId + ".do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("version", "1.0");
			
			url = HttpUtils.formatUrl(url, param);
			
			String jsonString = httpUtil.httpGetForString(url);
			    
			if(StringUtils.isJson(jsonString)){
				result = new Gson().fromJson(jsonString, NoteItem.class);
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return result;
	}
	
	/**
	 * Returns true only for status 201. Any other status or a null result gives false, while
	 * request failures throw.
	 */
	public Boolean deleteNote(String noteId) throws TaskException {
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notes/delete.do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("id", noteId);
			param.put("version", "1.0");
			
			HttpRequestResult httpRequestResult = httpUtil.httpPostForCode(url, param, null, httpUtil.getDefaultHeader(), null);
			if (httpRequestResult != null && httpRequestResult.status == HttpUtils.CODE_201) {
				return true;
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return false;
	}
	
	/**
	 * Unlike deleteNote, the id goes in the path rather than the parameters, and success means
	 * status 204 instead of 201.
	 */
	public Boolean deleteNotebook(String notebookId) throws TaskException {
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notebooks/" + notebookId + "/delete.do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("version", "1.0");
			
			HttpRequestResult httpRequestResult = httpUtil.httpPostForCode(url, param, null, httpUtil.getDefaultHeader(), null);
			if (httpRequestResult != null && httpRequestResult.status == HttpUtils.CODE_204) {
				return true;
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return false;
	}
	
	/**
	 * Moves the note by sending the target notebookId to the note's put path. Only status 200
	 * counts as success here.
	 */
	public Boolean moveOneNote(String noteId, String notebookId) throws TaskException {
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notes/" + noteId + "/put.do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("notebookId", notebookId);
			param.put("version", "1.0");
			
			HttpRequestResult httpRequestResult = httpUtil.httpPostForCode(url, param, null, httpUtil.getDefaultHeader(), null);
			if (httpRequestResult != null && httpRequestResult.status == HttpUtils.CODE_200) {
				return true;
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return false;
	}
	
	/**
	 * oldNoteId is sent only when it is non-empty. noteType is boxed to Integer in the map, and
	 * success requires status 201.
	 */
	public Boolean saveOneNote(String moduleId, String noteName, String noteContent, int noteType, String oldNoteId) throws TaskException {
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/note.do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("moduleId", moduleId);
			param.put("noteName", noteName);
			param.put("noteContent", noteContent);
			param.put("noteType", noteType);
			if (StringUtils.isNotEmpty(oldNoteId)) {
				param.put("oldNoteId", oldNoteId);
			}
			param.put("version", "1.0");
			
			HttpRequestResult httpRequestResult = httpUtil.httpPostForCode(url, param, null, httpUtil.getDefaultHeader(), null);
			if (httpRequestResult != null && httpRequestResult.status == HttpUtils.CODE_201) {
				return true;
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return false;
	}
	
	/**
	 * Sends the new name to the note's name path. Only status 201 counts as success.
	 */
	public Boolean renameNote(String noteId, String noteName) throws TaskException {
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notes/" + noteId + "/name/put.do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("noteName", noteName);
			param.put("version", "1.0");
			
			HttpRequestResult httpRequestResult = httpUtil.httpPostForCode(url, param, null, httpUtil.getDefaultHeader(), null);
			if (httpRequestResult != null && httpRequestResult.status == HttpUtils.CODE_201) {
				return true;
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return false;
	}
	
	/**
	 * Posts with httpPostForString, so no status code is checked. The result depends only on
	 * whether the body parses as JSON.
	 */
	public SaveNotebookInfo saveNotebook(String notebookId, String notebookName) throws TaskException {
		SaveNotebookInfo result = null;
		try {
			String url = null;
			// A null or empty id selects the create path. Otherwise the id goes into the path, so
			// id "42" gives ".../notebook/42.do".
			if (StringUtils.isEmpty(notebookId)) {
				url = Constants.BASE_URL + "teacher/jsbj/notebook.do";
			} else {
				url = Constants.BASE_URL + "teacher/jsbj/notebook/" + notebookId + ".do";
			}
			
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("notebookName", notebookName);
			param.put("version", "1.0");
			
			String jsonString = httpUtil.httpPostForString(url, param);
			
			if(StringUtils.isJson(jsonString)){
				result = new Gson().fromJson(jsonString, SaveNotebookInfo.class);
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return result;
	}
	
	/**
	 * Reads the template of one notebook by GET and returns null when the body is not JSON.
	 */
	public TemplateInfo getTemplate(String notebookId) throws TaskException {
		TemplateInfo result = null;
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notebooks/" + notebookId + "/template.do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("version", "1.0");
			
			url = HttpUtils.formatUrl(url, param);
			
			String jsonString = httpUtil.httpGetForString(url);
			
			if (StringUtils.isJson(jsonString)) {
				result =  new Gson().fromJson(jsonString, TemplateInfo.class);
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return result;
	}
	
	/**
	 * Expects a JSON array and parses it into a list through TypeToken, the same way getNotebooks
	 * does.
	 */
	public List<TemplateInfo> getAllTemplate(String notebookId) throws TaskException {
		List<TemplateInfo> result = null;
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notebooks/template";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("version", "1.0");
			
			url = HttpUtils.formatUrl(url, param);
			
			String jsonString = httpUtil.httpGetForString(url);
			
			if (StringUtils.isJson(jsonString)) {
				Type type = new TypeToken<List<TemplateInfo>>(){}.getType();
				result = new Gson().fromJson(jsonString, type);
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return result;
	}
	
	/**
	 * Unlike most reads here, the note id travels as a query parameter rather than in the path.
	 */
	public NoteShareInfo getNoteShareUrl(String noteId) throws TaskException {
		NoteShareInfo result = null;
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notes/sharenote";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("noteId", noteId);
			param.put("version", "1.0");
			
			url = HttpUtils.formatUrl(url, param);
			
			String jsonString = httpUtil.httpGetForString(url);
			
			if (StringUtils.isJson(jsonString)) {
				result =  new Gson().fromJson(jsonString, NoteShareInfo.class);
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return result;
	}
	
	/**
	 * Shares its path with changeEditStatus; this method reads that state by GET, and
	 * changeEditStatus writes it by POST.
	 */
	public NoteEditStatusInfo getNoteEditStatus(String noteId) throws TaskException {
		NoteEditStatusInfo result = null;
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notes/" + noteId + "/state.do";
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("version", "1.0");
			
			url = HttpUtils.formatUrl(url, param);
			
			String jsonString = httpUtil.httpGetForString(url);
			
			if (StringUtils.isJson(jsonString)) {
				result =  new Gson().fromJson(jsonString, NoteEditStatusInfo.class);
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return result;
	}
	
	/**
	 * type is appended to the URL by hand, so type 1 gives ".../state.do?type=1", while version
	 * travels in the POST parameters. Success requires status 201.
	 */
	public Boolean changeEditStatus(String noteId, int type) throws TaskException {
		try {
			String url = Constants.BASE_URL + "teacher/jsbj/notes/" + noteId + "/state.do?type=" + type;
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("version", "1.0");
			
			HttpRequestResult httpRequestResult = httpUtil.httpPostForCode(url, param, null, httpUtil.getDefaultHeader(), null);
			if (httpRequestResult != null && httpRequestResult.status == HttpUtils.CODE_201) {
				return true;
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
		return false;
	}

}
