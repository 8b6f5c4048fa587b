/*
 * Declares storage operations for anemometer readings grouped by a measurement file id: insert,
 * delete, list through a Cursor, and max, min and average fs as strings.
 */
package com.galtania.dao;

import android.database.Cursor;

import com.galtania.domain.AnemoDate;

/**
 * 风速仪数据操作接口
 *
 */
public interface AnemoDataDao {

    public void insertMeterdata(AnemoDate meterDate);

    public void deleteMeterdata(Integer did);

    public Cursor getAllMeterdata(Integer did);

    public String getMaxFs(Integer did);

    public String getMinFs(Integer did);

    public String getAvgFs(Integer did);
}
