/*
 * Shows one stored measurement record: its title, remarks, maximum, minimum and average wind
 * speed, and a line chart of each sample's wind speed. It can also export the samples to an .xls
 * file. onCreate calls getData to read the intent extras and fill the static anemoDates list from
 * the database. getLineData then builds the chart series from that list, so getData must run
 * first. Download asks for confirmation before CreatExcel writes the same list, with units taken
 * from the intent, to a file.
 */
package com.galtania.anemometer816a;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galtania.domain.AnemoDate;
import com.galtania.service.AnemoMateService;
import com.galtania.util.ToastUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class InfoActivity extends AppCompatActivity {

    /**
     * This list is static, so it outlives the activity. The next getData clears it.
     */
    public static List<AnemoDate> anemoDates = new ArrayList<>();
    private TextView title;
    private TextView remarks;
    private TextView avg;
    private TextView max;
    private TextView min;
    private LineChart chart;
    private LineData lineData;
    private Intent intent;
    /**
     * The three unit strings come from the intent and are appended to exported values and to the
     * chart label.
     */
    private String wind_unit;
    private String tem_unit;
    private String area_unit;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        title = (TextView)findViewById(R.id.info_title);
        remarks = (TextView)findViewById(R.id.remarks);
        avg = (TextView)findViewById(R.id.avg);
        max = (TextView)findViewById(R.id.max);
        min = (TextView)findViewById(R.id.min);
        // getData must fill anemoDates before getLineData reads it.
        getData();
        chart = (LineChart)findViewById(R.id.info_chart);
        lineData = getLineData();
        showChart();
    }

    //获取风速数据
    private void getData(){
        // Cleared first so rows from a record opened earlier do not mix with this one.
        anemoDates.clear();
        intent = getIntent();
        // Every extra is read through getExtras(), so the launching intent must carry a bundle.
        title.setText(intent.getExtras().getString("file_title"));
        remarks.setText(intent.getExtras().getString("remarks"));
        wind_unit = intent.getExtras().getString("wind_unit");
        tem_unit = intent.getExtras().getString("tem_unit");
        area_unit = intent.getExtras().getString("area_unit");
        // "did" selects which record's statistics and samples are queried.
        int did = intent.getExtras().getInt("did");
        AnemoMateService anemoMateService = new AnemoMateService(this);
        max.setText(anemoMateService.getMaxFs(did));
        min.setText(anemoMateService.getMinFs(did));
        // The average is shown only when the service returns one, rounded to one decimal:
        // "3.14159" becomes "3.1".
        if (anemoMateService.getAvgFs(did)!=null) {
            avg.setText(String.format("%.1f", Double.valueOf(anemoMateService.getAvgFs(did))));
        }
        Cursor cursor = anemoMateService.getAllMeterdata(did);
        // Each cursor row becomes an AnemoDate, with fields looked up by column name. With no rows
        // the list stays empty and the chart has no points.
        while (cursor.moveToNext()){
            AnemoDate anemoDate = new AnemoDate();
            anemoDate.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            anemoDate.setFw(cursor.getString(cursor.getColumnIndex("fw")));
            anemoDate.setFl(cursor.getString(cursor.getColumnIndex("fl")));
            anemoDate.setFs(cursor.getDouble(cursor.getColumnIndex("fs")));
            anemoDate.setDid(cursor.getInt(cursor.getColumnIndex("did")));
            anemoDates.add(anemoDate);
        }
        // The cursor and the database are closed once the loop has consumed all rows.
        cursor.close();
        anemoMateService.closeDatabase();
    }

    public void I_Back(View view){
        finish();
    }

    //弹出下载确认框
    public void Download(View view){
        // The negative button has no listener, so it only dismisses the dialog. Only the positive
        // button starts the export.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.Aed))
                .setNegativeButton(getResources().getString(R.string.No), null)
                .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //生成Excel文件
                        CreatExcel();
                    }
                }).setTitle(getResources().getString(R.string.PromptMessage)).show();
    }

    //生成Excel文件
    @SuppressLint("SdCardPath")
    private void CreatExcel(){
        String path = "mnt/sdcard/AnemoMates/Data";   //设置路径
        File files = new File(path); //创建文件
        // mkdirs also creates any missing parent folders.
        if (!files.exists()) {
            files.mkdirs();     //若文件目录不存在，则创建
        }
        // The name joins the title and time extras with "_": title "A" and time "B" give
        // ".../A_B.xls".
        String file_path = path + "/" + intent.getExtras().getString("file_title")+"_"+intent.getExtras().getString("file_time") + ".xls"; //设置文件存储路径和名称
        File file = new File(file_path);    //创建文件

        try {
            WritableWorkbook book = Workbook.createWorkbook(file);  //创建一个Excel文件
            // Row 0 holds the four column headers, so sample rows start at row 1.
            WritableSheet sheet = book.createSheet("Data", 0);  //创建一个工作表
            sheet.addCell(new Label(0, 0, getResources().getString(R.string.Sequence)));  //设置单元格字符
            sheet.addCell(new Label(1, 0, getResources().getString(R.string.windwarm)));
            sheet.addCell(new Label(2, 0, getResources().getString(R.string.AirVolume)));
            sheet.addCell(new Label(3, 0, getResources().getString(R.string.windspeed)));
            // i is both the sheet row and the 1-based sequence shown, so the third sample lands in
            // row 3 labelled "3".
            int i=1;
            for (AnemoDate date : anemoDates){
                sheet.addCell(new Label(0, i, ""+i));  //设置单元格字符
                // Each cell is the value followed by its unit text; wind speed 2.5 is written as
                // "2.5" plus wind_unit.
                sheet.addCell(new Label(1, i, date.getFw()+tem_unit));
                sheet.addCell(new Label(2, i, date.getFl()+area_unit));
                sheet.addCell(new Label(3, i, date.getFs()+wind_unit));
                i++;
            }
            // The workbook must be written before it is closed. Any failure from creating the file
            // through closing it goes to the catch, which shows the failure toast with the same
            // path.
            book.write();   //写入文件
            book.close();   //关闭文件
            ToastUtils.showToast(this, getResources().getString(R.string.Filesaved)+file_path);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getResources().getString(R.string.Filenotsaved)+file_path);
        }
    }

    //显示风速图表
    private void showChart(){
        // lineData must already be built, because it is attached at the end of this configuration.
        chart.setDrawBorders(false);  //是否在折线图上添加边框
        chart.setDescription(" ");// 数据描述
        chart.setNoDataTextDescription(" ");// 设置没有数据时显示的文字
        chart.setDrawGridBackground(false); // 是否显示表格颜色
        chart.setGridBackgroundColor(Color.BLACK); // 表格的颜色
        chart.setTouchEnabled(true); // 设置是否可以触摸
        chart.setDragEnabled(true);// 是否可以拖拽
        chart.setScaleEnabled(true);// 是否可以缩放
        chart.setPinchZoom(false);//双指是否可以缩放
        chart.setBackgroundColor(Color.argb(10, 255, 255, 255));//设置背景
        chart.setData(lineData);

        Legend mLegend = chart.getLegend(); // 设置标示，就是那个一组y的value的
        mLegend.setForm(Legend.LegendForm.CIRCLE);// 样式
        mLegend.setFormSize(6f);// 图例大小
        mLegend.setTextColor(Color.BLACK);// 颜色
    }

    //获取需要显示的数据
    private LineData getLineData() {
        // X labels are the sample positions "0", "1", "2" and so on. Each Entry pairs that
        // sample's fs with the same index.
        ArrayList<String> xValues = new ArrayList<>();//存放x轴数据
        //存放y轴数据
        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i=0;i<anemoDates.size();i++){
            xValues.add(""+i);
            // fs goes through its string form to a float, so 2.5 becomes "2.5" and then 2.5f.
            yValues.add(new Entry(Float.valueOf(""+anemoDates.get(i).getFs()), i));
        }

        // y轴的数据集合
        LineDataSet lineDataSet = new LineDataSet(yValues, getResources().getString(R.string.windspeed)+"（"+wind_unit+"）");//显示在标签的内容
        // The data set's label is the wind speed text followed by the wind unit in full-width
        // brackets.
        lineDataSet.setLineWidth(1.75f); // 线宽
        lineDataSet.setValueTextColor(Color.BLACK);//点内的数字颜色
        lineDataSet.setCircleSize(2f);// 显示的圆形大小
        lineDataSet.setColor(Color.parseColor("#0291AF"));// 显示颜色
        lineDataSet.setCircleColor(Color.parseColor("#0291AF"));// 圆形的颜色
        lineDataSet.setHighLightColor(Color.parseColor("#2b8ac2")); // 高亮的线的颜色
        lineDataSet.setDrawFilled(true);//填充图表背景
        lineDataSet.setFillColor(Color.parseColor("#2b8ac2"));//填充色

        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();
        lineDataSets.add(lineDataSet); // 添加数据集合

        // The single data set is plotted against the index labels built above.
        LineData lineData = new LineData(xValues, lineDataSets);//参数一：x轴的值，参数二：y轴的值
        return lineData;
    }
}
