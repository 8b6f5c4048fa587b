/*
 * Lists the saved documents, opens InfoActivity for a tapped one, and deletes the ticked ones.
 * Each load and each delete opens its own AnemoMateService and closes its database when done. A
 * delete ends by reloading, which rebuilds the list and clears the ticks through
 * FileAdapter.setDocuments.
 */
package com.galtania.anemometer816a;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galtania.adapter.FileAdapter;
import com.galtania.domain.Document;
import com.galtania.service.AnemoMateService;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存文件页面
 */
public class FileActivity extends AppCompatActivity {

    private FileAdapter fileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ListView fileList = (ListView) findViewById(R.id.file_list);
        fileAdapter = new FileAdapter(this);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Document document = fileAdapter.getItem(i);
                Intent intent = new Intent(FileActivity.this, InfoActivity.class);
                // getFl_unit's value goes under the key "area_unit" and the id under "did", so
                // whatever reads these extras must use those keys.
                intent.putExtra("file_title", document.getFile_title());
                intent.putExtra("remarks", document.getRemarks());
                intent.putExtra("wind_unit", document.getWind_unit());
                intent.putExtra("tem_unit", document.getTem_unit());
                intent.putExtra("area_unit", document.getFl_unit());
                intent.putExtra("did", document.getId());
                intent.putExtra("file_time", document.getFile_time());
                startActivity(intent);
            }
        });
        loadDocuments();
    }

    //读取所有文件，最新的在前
    private void loadDocuments() {
        AnemoMateService service = new AnemoMateService(this);
        Cursor cursor = service.getAllDocument();
        List<Document> documents = new ArrayList<Document>();
        // Only the _id column of each row is read. Each document is then fetched by that id
        // through getDocument, one lookup per row, keeping the cursor's order.
        while (cursor.moveToNext()) {
            documents.add(service.getDocument(cursor.getInt(cursor.getColumnIndex("_id"))));
        }
        // The cursor is closed before the database, and both are closed before the adapter gets
        // the list.
        cursor.close();
        service.closeDatabase();
        fileAdapter.setDocuments(documents);
    }

    /**
     * Public with a single View parameter, the signature a layout's onClick attribute requires;
     * Delete has the same form.
     */
    public void F_Back(View view) {
        finish();
    }

    //删除勾选的文件及其数据
    public void Delete(View view) {
        AnemoMateService service = new AnemoMateService(this);
        // The document and its data rows are deleted by the same id. With nothing ticked, the loop
        // does nothing and the list is simply reloaded, and the reload clears the set.
        for (Integer id : fileAdapter.checkedIds) {
            service.deleteDocument(id);
            service.deleteMeterdata(id);
        }
        service.closeDatabase();
        loadDocuments();
    }
}
