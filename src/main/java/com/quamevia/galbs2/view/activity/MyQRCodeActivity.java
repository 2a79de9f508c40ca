/*
 * Shows a QR code for the string "myPhone,pupilPhone,jhy", built from AppPreferences, the current
 * pupil record and GalbsAllData.getHdConfig(). onCreate builds the content and clears the image,
 * then renders a 400 by 400 bitmap on a worker thread and posts it to the ImageView on the UI
 * thread. Without a current pupil, or without a pupil phone, no code is generated and the info
 * text is hidden.
 */
package com.quamevia.galbs2.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.QRCodeUtil;

public class MyQRCodeActivity extends BaseSwipeBackActivity {

  private ImageView qrImage = null;
  private String qrContent = null;
  private Bitmap qrBitmap = null;
  private TextView infoText;

  private void findViews() {

    qrImage = (ImageView) findViewById(R.id.my_qrcode_image);

    infoText = (TextView) findViewById(R.id.display_text_info);
  }

  private void buildQrContent() {

    // 二维码显示信息格式：我的手机号，儿童手机号，jhy配置
    StringBuffer stringBuilder = new StringBuffer();
    // The user's own phone goes first; the other two fields are appended only when the pupil has a
    // phone, giving three comma-separated fields in all.
    stringBuilder.append(AppPreferences.getInstance().getMyPhone()).append(",");

    if (PupilInfoDaoImpl.getInstance().getCurrPupil() == null) {

      qrContent = null;

    } else if (!TextUtils.isEmpty(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone())) {

      qrContent = stringBuilder
          .append(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone()).append(",")
          .append(GalbsAllData.getHdConfig().jhy).toString();

    } else {

      qrContent = null;
    }
    // Resets the bitmap, so showQrImage clears the view until the worker delivers a new one.
    qrBitmap = null;
  }

  private void showQrImage() {

    qrImage.setImageBitmap(qrBitmap);
  }

  // 生成二维码图片
  private void generateQrCode() {

    if (qrContent == null) {

      infoText.setVisibility(View.GONE);

    } else {

      infoText.setVisibility(View.VISIBLE);

      // 开启一个新的线程来生成图片
      new Thread(new Runnable() {

        @Override public void run() {

          // Runs off the UI thread; trim() strips only the outer whitespace, and the inner commas
          // stay.
          qrBitmap = QRCodeUtil.createQRImage(qrContent.trim(), 400, 400);

          // A null result leaves the ImageView empty, while infoText stays visible.
          if (qrBitmap != null) {

            MyQRCodeActivity.this.runOnUiThread(new Runnable() {

              @Override public void run() {

                qrImage.setImageBitmap(qrBitmap);
              }
            });
          }
        }
      }).start();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_qrcode);

    findViews();

    buildQrContent();

    showQrImage();

    generateQrCode();
  }

  @Override public void onResume() {

    super.onResume();
  }
}
