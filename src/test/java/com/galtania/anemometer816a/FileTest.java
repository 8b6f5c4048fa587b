/*
 * Drives the saved-files screen through its UI. openFiles seeds two documents and their readings
 * through AnemoMateService, then opens FileActivity from the main screen, and the tests build each
 * row straight from the list's adapter. They check the list order and the extras passed to
 * InfoActivity, the figures and chart worked out from stored readings, the XLS export and its
 * failure toast, and deleting a checked document along with its readings.
 */
package com.galtania.anemometer816a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galtania.domain.AnemoDate;
import com.galtania.domain.Document;
import com.galtania.service.AnemoMateService;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

/** The saved files screen, a file's details, its export and deleting files. */
public class FileTest extends AppFixture {

    /**
     * Set by openFiles, which every test calls first, because row and openNewest read these two
     * fields.
     */
    private FileActivity files;
    private ListView list;

    /** two saved documents, then the file screen opened from the main screen */
    private void openFiles() {
        // setDid(2) below relies on the second insert getting id 2. That holds because the fixture
        // empties sqlite_sequence before each test, so ids start over.
        AnemoMateService service = new AnemoMateService(startApp());
        service.insertDocument(new Document("Real", "hall", "2026-12-01", "", "℃", "m/s", "CMM"));
        service.insertDocument(new Document("Storage", "roof", "2026-12-09", "windy", "℉", "km/h", "CFM"));
        // Three readings for roof give max 7.5, min 2.5 and average 14 / 3 = 4.67, which the
        // details test expects as 4.7.
        for (double fs : new double[]{2.5, 7.5, 4.0}) {
            AnemoDate date = new AnemoDate("21.0", "30.0", fs);
            date.setDid(2);
            service.insertMeterdata(date);
        }
        // One reading for hall, so deleting roof can be seen to keep it.
        AnemoDate date = new AnemoDate("19.0", "6.0", 1.0);
        date.setDid(1);
        service.insertMeterdata(date);
        service.closeDatabase();
        click(main.get(), R.id.fileButton);
        files = next(main.get(), FileActivity.class);
        list = (ListView) files.findViewById(R.id.file_list);
    }

    /**
     * Builds the row view for a position from the adapter with no recycled view, as the list
     * itself would.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Taps the first row, roof, and builds the details screen from the intent that tap started.
     */
    private InfoActivity openNewest() {
        list.performItemClick(row(0), 0, 0);
        return next(files, InfoActivity.class);
    }

    @Test
    public void filesAreListedNewestFirstAndOpenTheirDetails() {
        openFiles();
        // roof is both the later date and the later insert, so it comes first whichever of the two
        // the list orders by.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("roof", text(row(0), R.id.title_txt));
        assertEquals("2026-12-09", text(row(0), R.id.time_txt));
        assertEquals("hall", text(row(1), R.id.title_txt));
        list.performItemClick(row(0), 0, 0);
        // Reads the intent without building InfoActivity, so each extra copied from the document
        // row can be checked.
        Intent intent = shadowOf(files).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("roof", intent.getStringExtra("file_title"));
        assertEquals("windy", intent.getStringExtra("remarks"));
        assertEquals("km/h", intent.getStringExtra("wind_unit"));
        assertEquals("℉", intent.getStringExtra("tem_unit"));
        assertEquals("CFM", intent.getStringExtra("area_unit"));
        // did is roof's database id, the id its readings were stored under.
        assertEquals(2, intent.getIntExtra("did", 0));
        assertEquals("2026-12-09", intent.getStringExtra("file_time"));
    }

    @Test
    public void detailsShowTitleRemarksMaxMinAverageAndChart() {
        openFiles();
        InfoActivity info = openNewest();
        assertEquals("roof", text(info, R.id.info_title));
        assertEquals("windy", text(info, R.id.remarks));
        // Worked from the stored readings 2.5, 7.5 and 4.0; the average 4.666… is shown with one
        // decimal as 4.7.
        assertEquals("7.5", text(info, R.id.max));
        assertEquals("2.5", text(info, R.id.min));
        assertEquals("4.7", text(info, R.id.avg));
        LineChart chart = (LineChart) info.findViewById(R.id.info_chart);
        // One data set, with one entry and one x label for each stored reading.
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(3, chart.getData().getXValCount());
    }

    @Test
    public void downloadWritesTheReadingsToAnXlsFile() throws Exception {
        openFiles();
        InfoActivity info = openNewest();
        // The path is relative to the test's working directory, and the file is deleted first so a
        // file left from another run can't pass the check.
        File file = new File("mnt/sdcard/AnemoMates/Data/roof_2026-12-09.xls");
        file.delete();
        tap(info, "Download");
        yes();
        assertTrue(toast().endsWith("roof_2026-12-09.xls"));
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // A header row plus the three readings. Row 2 is the second reading, numbered 2, and each
        // of its values carries the document's unit.
        assertEquals(4, sheet.getRows());
        assertEquals("Wind speed", sheet.getCell(3, 0).getContents());
        String[] row = {"2", "21.0℉", "30.0CFM", "7.5km/h"};
        for (int col = 0; col < 4; col++) {
            assertEquals(row[col], sheet.getCell(col, 2).getContents());
        }

        file.delete();
        file.mkdir(); // a folder where the file goes: the export can't be written
        tap(info, "Download");
        yes();
        // The failed write names the full path in its toast.
        assertEquals("File not saved: mnt/sdcard/AnemoMates/Data/roof_2026-12-09.xls", toast());
        file.delete();
    }

    @Test
    public void checkedFilesAreDeletedWithTheirReadings() {
        openFiles();
        ((CheckBox) row(0).findViewById(R.id.checkbox)).setChecked(true);
        // Deletes the checked row, roof; the list reloads, and the readings stored under did 2 go
        // with it.
        tap(files, "Delete");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hall", text(row(0), R.id.title_txt));
        AnemoMateService service = new AnemoMateService(files);
        assertEquals(0, service.getAllMeterdata(2).getCount());
        assertEquals(1, service.getAllMeterdata(1).getCount());
        assertEquals("hall", service.getTopDocument().getFile_title());
    }
}
