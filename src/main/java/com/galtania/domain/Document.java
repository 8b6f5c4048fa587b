/*
 * Holds one row of the document table: the type, title, time and remarks plus three unit strings,
 * none of which can change after construction. The seven-argument constructor leaves id at 0; the
 * eight-argument one chains to it and then sets the id.
 */
package com.galtania.domain;

/**
 * 测量文件（document表）
 */
public class Document {

	private int id;
	private String file_type; // Real 或 Storage
	private String file_title;
	private String file_time;
	private String remarks;
	private String tem_unit;
	private String wind_unit;
	private String fl_unit;

	public Document(String file_type, String file_title, String file_time,
			String remarks, String tem_unit, String wind_unit, String fl_unit) {
		this.file_type = file_type;
		this.file_title = file_title;
		this.file_time = file_time;
		this.remarks = remarks;
		this.tem_unit = tem_unit;
		this.wind_unit = wind_unit;
		this.fl_unit = fl_unit;
	}

	public Document(int id, String file_type, String file_title,
			String file_time, String remarks, String tem_unit,
			String wind_unit, String fl_unit) {
		// Delegates the seven shared fields, so both constructors fill them the same way.
		this(file_type, file_title, file_time, remarks, tem_unit, wind_unit,
				fl_unit);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getFile_type() {
		return file_type;
	}

	public String getFile_title() {
		return file_title;
	}

	public String getFile_time() {
		return file_time;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getTem_unit() {
		return tem_unit;
	}

	public String getWind_unit() {
		return wind_unit;
	}

	public String getFl_unit() {
		return fl_unit;
	}

}
