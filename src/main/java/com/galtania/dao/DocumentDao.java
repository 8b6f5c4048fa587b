/*
 * Declares database operations on measurement documents: insert, delete by id, modify, list all
 * through a Cursor, load one by id, and load a top document.
 */
package com.galtania.dao;

import android.database.Cursor;

import com.galtania.domain.Document;

/**
 * 文件列表数据库操作接口
 * 
 */
public interface DocumentDao {

	public void insertDocument(Document ci);

	public void deleteDocument(Integer id);

	public void modifiyDocument(Document ci);

	public Cursor getAllDocument();

	public Document getDocument(Integer id);
	
	public Document getTopDocument();

}
