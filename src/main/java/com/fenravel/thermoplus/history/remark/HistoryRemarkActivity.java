/*
 * Loads the History whose id came in the launching intent, shows its time, temperature and
 * humidity, and lets the user edit the remark text and pictures. Each picked picture is saved into
 * the app's files directory under a generated name and stored as a RemarkImg. After every add or
 * delete, the cached relation is reset and the picture list rebuilt. Only save writes the text,
 * and it returns the row position with RESULT_OK. Leaving through onBack drops text edits, but
 * picture changes are already stored.
 */
package com.fenravel.thermoplus.history.remark;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.RemarkImg;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.Utils;

import java.io.File;
import java.io.InputStream;

/**
 * Shows one history record and edits its remark: the text and the pictures.
 */
public class HistoryRemarkActivity extends BaseActivity {

    private History history;
    /**
     * The caller's row index, which is only passed back by save.
     */
    private int position;
    private EditText etRemark;
    private LinearLayout vImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_remark);
        // Falls back to 0 when the extra is missing.
        position = getIntent().getIntExtra(Const.EXTRA_NAME_HISTORY_POSITION, 0);
        history = myApplication.getHistoryByID(getIntent().getLongExtra(Const.EXTRA_NAME_HISTORY_ID, 0));
        ((TextView) findViewById(R.id.tvTime)).setText(DateFormat.format("yyyy-MM-dd HH:mm", history.getTime()));
        ((TextView) findViewById(R.id.tvTemp)).setText(Utils.showTempWithUnit(history.getTemp()));
        ((TextView) findViewById(R.id.tvHumidity)).setText(Utils.showHumidityWithUnit(history.getHumidity()));
        etRemark = findViewById(R.id.etRemark);
        etRemark.setText(history.getRemark());
        vImages = findViewById(R.id.vImages);
        showImages();
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Lets any app that can pick an image return one; the result is handled in onActivityResult
     * under this request code.
     */
    public void addImage(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, Const.REQUEST_CODE_HISTORY_REMARK_IMG);
    }

    /**
     * Stores the text and hands the row's position back, so the table redraws that row.
     */
    public void save(View view) {
        history.setRemark(etRemark.getText().toString());
        myApplication.updateHistory(history);
        Intent data = new Intent();
        data.putExtra(Const.EXTRA_NAME_HISTORY_POSITION, position);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showImages() {
        // Clearing first keeps a rebuild from appending the pictures a second time.
        vImages.removeAllViews();
        // getRemarkImgs queries RemarkImgDao once and then serves its cached list. The list is
        // fresh here only because every change calls resetRemarkImgs before calling this method.
        for (final RemarkImg remarkImg : history.getRemarkImgs()) {
            View item = LayoutInflater.from(this).inflate(R.layout.remark_img_item, vImages, false);
            ((ImageView) item.findViewById(R.id.ivImg)).setImageBitmap(BitmapFactory.decodeFile(new File(getFilesDir(), remarkImg.getImgName()).getPath()));
            item.findViewById(R.id.vDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: delete the row, drop the cached list, then rebuild. Without
                    // the reset, the deleted picture would still be shown.
                    myApplication.deleteRemarkImg(remarkImg);
                    history.resetRemarkImgs();
                    showImages();
                }
            });
            vImages.addView(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without data.
        if (requestCode != Const.REQUEST_CODE_HISTORY_REMARK_IMG || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The name combines the history id and the current milliseconds; for example, history 42
        // at millis 123456 gives remark_42_123456.jpg.
        String imgName = "remark_" + history.getHistoryID() + "_" + System.currentTimeMillis() + ".jpg";
        // try-with-resources closes the picked image's stream however the block exits.
        try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
            // The RemarkImg is recorded only when saveBitmap returns non-null. Any exception is
            // printed, and then nothing is recorded or redrawn.
            if (Utils.saveBitmap(BitmapFactory.decodeStream(inputStream), Uri.fromFile(new File(getFilesDir(), imgName))) != null) {
                myApplication.addRemarkImg(new RemarkImg(history.getHistoryID(), imgName));
                history.resetRemarkImgs();
                showImages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
