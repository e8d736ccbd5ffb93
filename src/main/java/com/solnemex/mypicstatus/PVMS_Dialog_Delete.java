/*
 * A dialog-styled activity that confirms deletion of a file whose path arrives in the "path"
 * intent extra. Its container and buttons are sized as fractions of a 1080x1920 design. "Yes"
 * deletes the file if it exists, shows a toast when deletion succeeds, and opens PVMS_View_Image.
 * "No" and the back button just close the dialog.
 */
package com.solnemex.mypicstatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

public class PVMS_Dialog_Delete extends AppCompatActivity {

    /**
     * Self-reference used by the "No" listener and by onBackPressed to finish this activity.
     */
    PVMS_Dialog_Delete obj_delete;
    LinearLayout main_delete;
    DisplayMetrics metrics;
    ImageView img_yes, img_no;
    int screenheight, screenwidth;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvms_dialog_delete);
        // Keeps the screen on while the dialog is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = this.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        obj_delete = this;

        main_delete = findViewById(R.id.main_delete);
        img_yes = findViewById(R.id.img_yes);
        img_no = findViewById(R.id.img_no);

        // Multiplying before dividing keeps integer precision. On a 720x1280 screen the width is
        // 720*814/1080 = 542 and the height is 1280*385/1920 = 256.
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) main_delete.getLayoutParams();
        lllp.width = screenwidth * 814 / 1080;
        lllp.height = screenheight * 385 / 1920;
        lllp.gravity = Gravity.CENTER;
        main_delete.setLayoutParams(lllp);

        // Both buttons get the same params object, so they share one size: 292x103 in design
        // units.
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
        lllp1.width = screenwidth * 292 / 1080;
        lllp1.height = screenheight * 103 / 1920;
        lllp1.gravity = Gravity.CENTER;
        img_yes.setLayoutParams(lllp1);
        img_no.setLayoutParams(lllp1);


        // If the intent carries no extras, path stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");

        }

        img_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion is tried only for an existing file, and the toast appears only if
                // delete succeeds. Navigation happens in every case.
                File file = new File(path);
                if (file.exists()) {
                    if (file.delete()) {

                        Toast.makeText(PVMS_Dialog_Delete.this, getResources().getString(R.string.delete), 100).show();
                    }
                }
                Intent intent = new Intent(PVMS_Dialog_Delete.this, PVMS_View_Image.class);
                // CLEAR_TOP closes any activities above an existing PVMS_View_Image in the task,
                // so that screen is shown again instead of stacking a new copy over this dialog.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        img_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                obj_delete.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        obj_delete.finish();
    }

}
