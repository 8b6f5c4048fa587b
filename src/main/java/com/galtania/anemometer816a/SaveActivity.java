/*
 * Saves a measurement session to the local database under a title and remarks the user enters. The
 * two static lists are buffers shared with other screens: RelDates holds live samples and
 * StorageDates holds samples read back from the instrument, and MainActivity.save_type picks which
 * one is written. Saving first halts MainActivity's sampling timer. A worker thread then writes
 * one document row and one data row per sample, linked by the document id, and closes the screen.
 */
package com.galtania.anemometer816a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.galtania.dialog.CustomProgressDialog;
import com.galtania.domain.AnemoDate;
import com.galtania.domain.Document;
import com.galtania.service.AnemoMateService;
import com.galtania.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 保存页面
 */
public class SaveActivity extends AppCompatActivity {

    public static List<AnemoDate> RelDates = new ArrayList<AnemoDate>();//实时页面的数据
    public static List<AnemoDate> StorageDates = new ArrayList<AnemoDate>();//仪器存储页面的数据
    /**
     * Created once in onCreate and reused by save. It cannot be cancelled, so the user cannot
     * dismiss it while rows are being written.
     */
    private CustomProgressDialog progressDialog;//进度框
    private FloatingActionButton saveButton;
    private EditText title_ed;
    private EditText remarks_ed;
    /**
     * Opened on the same "AnemoMeter" preferences file the settings screens use, and AddInfo reads
     * the unit keys from it.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        saveButton = (FloatingActionButton) findViewById(R.id.save_button);
        title_ed = (EditText) findViewById(R.id.title_ed);
        remarks_ed = (EditText) findViewById(R.id.remarks_ed);
        sp = getSharedPreferences("AnemoMeter", Context.MODE_PRIVATE);

        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.Saving));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * 点击返回按钮
     *
     * @param view
     */
    public void Sa_Back(View view) {
        finish();
    }

    /**
     * 点击保存按钮
     *
     * @param view
     */
    public void save(View view) {
        // A title made only of spaces counts as empty, so only a toast is shown and nothing is
        // stopped or saved.
        if (title_ed.getText().toString().trim().length() == 0) {
            ToastUtils.showToast(this, getResources().getString(R.string.Peat));
        } else {
            MainActivity.isStart = false;
            MainActivity.start.setText(getResources().getString(R.string.start));
            // The TimerTask and Timer are cancelled and nulled so sampling stops during the write.
            // A cancelled Timer cannot schedule again, so sampling needs new instances to restart.
            if (MainActivity.task != null) {
                MainActivity.task.cancel();
                MainActivity.task = null;
            }
            if (MainActivity.timer != null) {
                MainActivity.timer.cancel();
                MainActivity.timer = null;
            }
            MainActivity.animationDrawable.stop();
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.click_in);
            saveButton.startAnimation(operatingAnim);
            progressDialog.show();
            new Thread() {//延时300ms以使进度框显示
                @Override
                public void run() {
                    super.run();
                    try {
                        // An interrupted sleep jumps to the catch, which skips AddInfo, dismiss
                        // and finish together, so nothing is saved and the screen stays open.
                        sleep(300);
                        AddInfo();
                        progressDialog.dismiss();
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    /**
     * 将文档信息和采样数据插入实体表
     */
    private void AddInfo() {
        //获取当前日期
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        //调用业务类
        AnemoMateService service = new AnemoMateService(this);
        Document document;
        //插入document
        if (MainActivity.save_type.equals("Real")) {
            String area_unit;
            if (sp.getString("area_unit", null).equals("\u33a1")) {
                area_unit = "CMM";
            } else {
                area_unit = "CFM";
            }
            document = new Document(MainActivity.save_type, title_ed.getText().toString(), time, remarks_ed.getText().toString(), sp.getString("tem_unit", null), sp.getString("wind_unit", null), area_unit);
        } else {
            // Instrument-stored data always gets these fixed units, whatever the user's current
            // preferences are.
            document = new Document(MainActivity.save_type, title_ed.getText().toString(), time, remarks_ed.getText().toString(), "\u2103", "m/s", "CMM");
        }
        service.insertDocument(document);
        // The insert does not return an id, so the document is read back with getTopDocument and
        // its id is stamped as did on each sample.
        document = service.getTopDocument();
        //插入meterdata
        if (MainActivity.save_type.equals("Real")) {
            // setDid changes each sample object in the shared list in place before it is inserted.
            for (AnemoDate anemoDate : RelDates) {
                anemoDate.setDid(document.getId());
                service.insertMeterdata(anemoDate);
            }
        } else {
            for (AnemoDate anemoDate : StorageDates) {
                anemoDate.setDid(document.getId());
                service.insertMeterdata(anemoDate);
            }
        }
        // A new service is created on each call and closed only after the last sample insert.
        service.closeDatabase();
    }
}
