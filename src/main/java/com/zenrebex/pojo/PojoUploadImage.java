/*
 * Holds an upload response: a result flag, a message and a nested fileinfo object with a fid and a
 * uri. The strings start empty, while fileinfo stays null until a setter or the parser supplies
 * it.
 */
package com.zenrebex.pojo;

public class PojoUploadImage {

	public PojoUploadImage() {
	}

	private String _resultflag = "";
	private String message = "";
	/**
	 * There is no initializer, so getFileinfo returns null for a fresh object. Callers must check
	 * for null before reading fid or uri.
	 */
	private POJO_UploadImage_Details fileinfo;

	public POJO_UploadImage_Details getFileinfo() {
		return fileinfo;
	}

	public void setFileinfo(POJO_UploadImage_Details fileinfo) {
		this.fileinfo = fileinfo;
	}

	public String getMessage() {
		return message;
	}

	public String get_resultflag() {
		return _resultflag;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void set_resultflag(String _resultflag) {
		this._resultflag = _resultflag;
	}

	/**
	 * A non-static inner class, so building one in Java needs an enclosing instance, as in
	 * upload.new POJO_UploadImage_Details(). Its two strings start as "".
	 */
	public class POJO_UploadImage_Details {

		public POJO_UploadImage_Details() {
		}

		private String fid = "";
		private String uri = "";

		public String getFid() {
			return fid;
		}

		public String getUri() {
			return uri;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

	}

}
