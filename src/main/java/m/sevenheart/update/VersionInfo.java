/*
 * Serializable holder for one update description: version name, numeric version code, update log
 * text and download URL. Each is read and written through a getter and setter spelled with the
 * field name. The fixed serialVersionUID keeps serialized copies readable while the fields stay
 * the same.
 */
package m.sevenheart.update;

import java.io.Serializable;

/**
 * 下载升级用到的实体类
 */

public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version_name;

	private int version_code;

	private String update_log;

	private String download_url;

	public String getversion_name() {
		return version_name;
	}

	public void setversion_name(String version_name) {
		this.version_name = version_name;
	}

	public int getversion_code() {
		return version_code;
	}

	public void setversion_code(int version_code) {
		this.version_code = version_code;
	}

	public String getupdate_log() {
		return update_log;
	}

	public void setupdate_log(String update_log) {
		this.update_log = update_log;
	}

	public String getdownload_url() {
		return download_url;
	}

	public void setdownload_url(String download_url) {
		this.download_url = download_url;
	}

}
