/*
 * Parcelable holder for one home-screen function item. Android rebuilds it through CREATOR, which
 * calls the private Parcel constructor. That constructor must read the values in exactly the order
 * writeToParcel writes them: five strings, one int, four strings, one int. A mismatch would shift
 * values into the wrong fields.
 */
package com.dallanex.upay.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页功能项（登录返回的 apps/app，或本地功能），经 Intent 从登录页传给首页
 */
public class FunctionBean implements Parcelable {
	/** "1" 服务器部署，"2" 本地 */
	private String type;
	private String id;
	private String name;
	private String description;
	/** 图标，同时作为图片资源名 */
	private String iconUrl;
	/** 1 正常，2 暂停，3 下线，4 未安装，5 需更新，6 即将上线；-1 未下发 */
	private int status;
	private String codeUrl;
	private String version;
	private String codeFileMD5;
	private String codeFileName;
	/**
	 * The Parcel carries this flag as an int, because writeToParcel only writes ints and strings.
	 */
	private boolean loadingFile;

	public FunctionBean() {
	}

	private FunctionBean(Parcel in) {
		type = in.readString();
		id = in.readString();
		name = in.readString();
		description = in.readString();
		iconUrl = in.readString();
		status = in.readInt();
		codeUrl = in.readString();
		version = in.readString();
		codeFileMD5 = in.readString();
		codeFileName = in.readString();
		// Any non-zero int reads as true; writeToParcel only ever writes 1 or 0.
		loadingFile = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(iconUrl);
		// status sits between iconUrl and codeUrl, matching the read order in the constructor.
		dest.writeInt(status);
		dest.writeString(codeUrl);
		dest.writeString(version);
		dest.writeString(codeFileMD5);
		dest.writeString(codeFileName);
		dest.writeInt(loadingFile ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	public static final Parcelable.Creator<FunctionBean> CREATOR = new Parcelable.Creator<FunctionBean>() {
		@Override
		public FunctionBean createFromParcel(Parcel in) {
			return new FunctionBean(in);
		}

		@Override
		public FunctionBean[] newArray(int size) {
			// Used when Android rebuilds an array of beans.
			return new FunctionBean[size];
		}
	};

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCodeUrl() {
		return codeUrl;
	}

	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCodeFileMD5(String codeFileMD5) {
		this.codeFileMD5 = codeFileMD5;
	}

	public String getCodeFileName() {
		return codeFileName;
	}

	public void setCodeFileName(String codeFileName) {
		this.codeFileName = codeFileName;
	}

	public boolean isLoadingFile() {
		return loadingFile;
	}

	public void setLoadingFile(boolean loadingFile) {
		this.loadingFile = loadingFile;
	}
}
