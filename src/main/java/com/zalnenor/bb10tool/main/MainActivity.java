/*
 * Opens with a dialog that cannot be cancelled and asks for a code. The entry is checked against a
 * code derived from the current year and day of month, and only a match closes the dialog and
 * requests storage and location permissions. After that, cardViewClick opens the record or update
 * screen depending on which card was tapped.
 */
package com.zalnenor.bb10tool.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zalnenor.bb10tool.R;
import com.zalnenor.bb10tool.record.view.RecordActivity;
import com.zalnenor.bb10tool.update.view.UpdateActivity;
import com.zalnenor.bb10tool.views.PwdEditText;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity{
    /**
     * Kept as a field so the input listener can dismiss the dialog after a correct code.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.pwa_dialog, null);
        builder.setView(view);
        builder.setMessage("请输入指令");
        PwdEditText pwdEditText = (PwdEditText) view.findViewById(R.id.pwd_edit_text);
        // 绑定输入完成监听
        pwdEditText.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                Log.i("MainActivity","password entered");
                Calendar c = Calendar.getInstance();
                   int year = c.get(Calendar.YEAR);
                   int date = c.get(Calendar.DAY_OF_MONTH);
                   // d is below 1 whenever the year exceeds the day, and its decimal text from the
                   // third character holds the digits used: if d prints as 0.98528..., the five
                   // digits are 9, 8, 5, 2 and 8.
                   double d = (year - date) * 1.0/(year + date);
                    String result = String.valueOf(d).substring(2,7);
                    int  one = Integer.parseInt(result.substring(0, 1));
                    int  two = Integer.parseInt(result.substring(1, 2));
                    int  three = Integer.parseInt(result.substring(2, 3));
                    int  four = Integer.parseInt(result.substring(3, 4));
                    int  five = Integer.parseInt(result.substring(4,5));
                    // Zero digits become 1 so that a single zero does not make the whole product
                    // zero.
                    if (one == 0) {
                        one = 1;
                    }
                    if (two == 0) {
                        two = 1;
                    }
                    if (three == 0) {
                        three = 1;
                    }
                    if (four == 0) {
                        four = 1;
                    }
                    if (five == 0) {
                        five = 1;
                    }
                    // The product of five digits is at most 59049. From 10000 up, only the last
                    // four digits are kept (59049 gives 9049), and up to 1000 the product is
                    // multiplied by ten. So 9*8*5*2*8 = 5760 stays as it is, while digits 1, 0, 2,
                    // 1, 3 give 6 and then 60.
                    int  result_ = one *two * three * four * five;
                    if (result_ >= 10000) {
                        result_ = result_%10000;
                    } else if (result_ <= 1000) {
                        result_ = result_ * 10;
                    }
                String s = String.valueOf(result_);
                    // Left-pads with zeros to four characters, so 60 becomes "0060" and can match
                    // four-digit input.
                    if (s.length() < 4) {
                        int index = 4 - s.length();
                        for (int i = 0; i < index; i++) {
                            s = "0" + s;
                        }
                    }
                // The entry passes if it equals the derived code or the fixed code on this line;
                // otherwise a short message is shown and the dialog stays open.
                if (!s.equals(password) && !"0125".equals(password)) {
                    Log.i("MainActivity","检验不通过");
                    Snackbar.make(view,"指令不正确",Snackbar.LENGTH_SHORT).show();
                } else {
                    Log.i("MainActivity","验证通过");
                    // The dialog is dismissed here because it cannot be cancelled by the user.
                    dialog.dismiss();
                    toCheckPermission();
                }
            }
        });
        // Focus goes to the code field so entry can start as soon as the dialog shows.
        pwdEditText.requestFocus();
        // Back presses and outside taps do not close the dialog, so a code must be entered.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    private void toCheckPermission() {
        // Runtime permission requests apply only from API 23; older versions grant permissions at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage and coarse location are requested separately, with codes 100 and 101; only
            // the result for 100 is handled below.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 如果没有写sd卡权限
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // 如果没有定位权限
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is checked, and a denial is just logged.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.i("TAG", "存储权限没有");
            }
        }
    }

    /**
     * The record and connect cards both open RecordActivity, the update card opens UpdateActivity,
     * and any other id does nothing.
     */
    public void cardViewClick(View view){
        int id = view.getId();
        switch (id){
            case R.id.main_record:
                startActivity(new Intent(this,RecordActivity.class));
                break;
            case R.id.main_connect:
                startActivity(new Intent(this,RecordActivity.class));
                break;
            case R.id.main_dfu:
                startActivity(new Intent(this,UpdateActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
