/*
 * Lets the user draw over a photo and send the result as a chat image. onCreate loads the picture
 * named by the launching intent into the HandWrite view, passing the screen size, and routes the
 * buttons to the shared onClick. If loading fails, an ErrorshowDialog is shown instead, and its OK
 * button closes the activity. The seek bar and colour buttons set the pen on the view. The send
 * button renders the drawing, writes a full JPEG through SaveFile1 and a 65x80 thumbnail through
 * SaveFile, then broadcasts where both files are and finishes. click_time is shared by the
 * double-tap zoom and the send debounce.
 */
package com.Valbetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class edit_send_image extends Activity implements View.OnClickListener {


    public static final String THIS_FILE = "edit_send_image";
    /**
     * Time in ms of the last accepted tap on the image or on send. Both cases compare against it
     * with an 800 ms window, so a send pressed within 800 ms of tapping the image is ignored.
     */
    public long click_time;
    public SeekBar edit_image_seek;
    /**
     * Directory from the "fileaddr" extra. It is joined to file names by plain string
     * concatenation, so it must end with a path separator for the joined paths to be inside it.
     */
    public String xmpp_chat_filepath = "";
    /**
     * The picture is loaded from this name in the directory, and the edited result is written back
     * under the same name, replacing the original file.
     */
    public String PhtofileName = "";
    /**
     * Name the 65x80 thumbnail is saved under, in the same directory as the full image.
     */
    public String PhtoThnumbname = "";
    /**
     * Passed unchanged from the "Sendernumber" extra into the send broadcast.
     */
    public String sendNumber = "";
    /**
     * Tracks the options panel as shown once onCreate completes, so the first press of the options
     * button hides it.
     */
    public boolean openoptions = false;

    public HandWrite cust_image_pic;

    public LinearLayout  LinerLayout_showdailpad;

    /**
     * False when SetImage_src could not load the picture, which ends onCreate early.
     */
    public boolean retsetimage;

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_send_image);

        Intent intent = getIntent();
        // Same extra as xmpp_chat_filepath, so the load path and the save path point into the same
        // directory.
        String filepath = intent.getStringExtra("fileaddr");

        sendNumber = intent.getStringExtra("Sendernumber");
        xmpp_chat_filepath = intent.getStringExtra("fileaddr");
        PhtofileName = intent.getStringExtra("Filename");
        PhtoThnumbname = intent.getStringExtra("Thnumbname");

        Log.d(THIS_FILE, " filepath:" + filepath + PhtofileName + "  Sendernumber:" + sendNumber);

        cust_image_pic = (HandWrite) findViewById(R.id.cust_image_pic);
        // The display size in pixels, taken via getRectSize, is handed to SetImage_src along with
        // the image path.
        Display display = getWindowManager().getDefaultDisplay();
        Rect frame = new Rect();
        display.getRectSize(frame);

        retsetimage = cust_image_pic.SetImage_src(filepath + PhtofileName, frame.width(), frame.height());
        // Returning here leaves every button without a listener and LinerLayout_showdailpad null,
        // so the error dialog's OK button is the only way out of the activity.
        if( retsetimage==false){
            String errStr = getResources().getString(R.string.imagemoressize);
            Dialog notifyDialog = new ErrorshowDialog(edit_send_image.this, errStr, 22);
            Window dialogWindow = notifyDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.updowntylelogin);
            notifyDialog.show();
            return;
        }

        LinerLayout_showdailpad = (LinearLayout) findViewById(R.id.LinerLayout_showdailpad);
        // 130 of 255 makes the panel background about 51% opaque, so the image stays visible under
        // it.
        LinerLayout_showdailpad.getBackground().setAlpha(130);
        openoptions = true;

        cust_image_pic.setOnClickListener(this);
        // Returning false does not consume the touch, so the view still receives the click that
        // drives the double-tap zoom in onClick.
        cust_image_pic.setOnTouchListener(new View.OnTouchListener() {

                                              @Override
                                              public boolean onTouch(View arg0, MotionEvent arg1) {

                                                  return false;
                                              }
                                          }


        );

        ((Button) findViewById(R.id.send_cust_pic_send)).setOnClickListener(this);
        ((Button) findViewById(R.id.send_cust_pic_option)).setOnClickListener(this);


        ((Button) findViewById(R.id.edit_image_clear)).setOnClickListener(this);
        ((Button) findViewById(R.id.color_btn1)).setOnClickListener(this);
        ((Button) findViewById(R.id.color_btn2)).setOnClickListener(this);
        ((Button) findViewById(R.id.color_btn3)).setOnClickListener(this);
        ((Button) findViewById(R.id.color_btn4)).setOnClickListener(this);
        ((Button) findViewById(R.id.color_btn5)).setOnClickListener(this);
        ((Button) findViewById(R.id.color_btn6)).setOnClickListener(this);
        ((Button) findViewById(R.id.color_btn7)).setOnClickListener(this);
        ((Button) findViewById(R.id.color_btn8)).setOnClickListener(this);


        edit_image_seek = ((SeekBar) findViewById(R.id.edit_image_seek));

        // 触摸时根据进度设置画笔粗细
        edit_image_seek.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Maps seek progress to pen width in bands: below 5 gives 0, 5-19 gives 1, 20-29
                // gives 4, 30-39 gives 6, 40-49 gives 8, 50-59 gives 10, 60-69 gives 11, 70-89
                // gives 12, and 90 or more gives 14. For example, progress 35 gives width 6.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                    if (edit_image_seek.getProgress() < 5) {
                        cust_image_pic.strokeWidth(0);
                    } else if (edit_image_seek.getProgress() >= 5 && edit_image_seek.getProgress() < 20) {
                        cust_image_pic.strokeWidth(1);
                    } else if (edit_image_seek.getProgress() >= 20 && edit_image_seek.getProgress() < 30) {
                        cust_image_pic.strokeWidth(4);
                    } else if (edit_image_seek.getProgress() >= 30 && edit_image_seek.getProgress() < 40) {
                        cust_image_pic.strokeWidth(6);
                    } else if (edit_image_seek.getProgress() >= 40 && edit_image_seek.getProgress() < 50) {
                        cust_image_pic.strokeWidth(8);
                    } else if (edit_image_seek.getProgress() >= 50 && edit_image_seek.getProgress() < 60) {
                        cust_image_pic.strokeWidth(10);
                    } else if (edit_image_seek.getProgress() >= 60 && edit_image_seek.getProgress() < 70) {
                        cust_image_pic.strokeWidth(11);
                    } else if (edit_image_seek.getProgress() >= 70 && edit_image_seek.getProgress() < 90) {
                        cust_image_pic.strokeWidth(12);
                    } else {
                        cust_image_pic.strokeWidth(14);
                    }
                }
                // The same band table is applied on every move, so the width follows the thumb
                // while it is dragged, not only on the first press.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {


                    Log.d(THIS_FILE, " getWidth:" + v.getWidth() + "  x:" +
                            edit_image_seek.getX() + "  getProgress:" + edit_image_seek.getProgress() + " event.getX():" + event.getX());

                    if (edit_image_seek.getProgress() < 5) {
                        cust_image_pic.strokeWidth(0);
                    } else if (edit_image_seek.getProgress() >= 5 && edit_image_seek.getProgress() < 20) {
                        cust_image_pic.strokeWidth(1);
                    } else if (edit_image_seek.getProgress() >= 20 && edit_image_seek.getProgress() < 30) {
                        cust_image_pic.strokeWidth(4);
                    } else if (edit_image_seek.getProgress() >= 30 && edit_image_seek.getProgress() < 40) {
                        cust_image_pic.strokeWidth(6);
                    } else if (edit_image_seek.getProgress() >= 40 && edit_image_seek.getProgress() < 50) {
                        cust_image_pic.strokeWidth(8);
                    } else if (edit_image_seek.getProgress() >= 50 && edit_image_seek.getProgress() < 60) {
                        cust_image_pic.strokeWidth(10);
                    } else if (edit_image_seek.getProgress() >= 60 && edit_image_seek.getProgress() < 70) {
                        cust_image_pic.strokeWidth(11);
                    } else if (edit_image_seek.getProgress() >= 70 && edit_image_seek.getProgress() < 90) {
                        cust_image_pic.strokeWidth(12);
                    } else {
                        cust_image_pic.strokeWidth(14);
                    }

                }
                // Not consuming the event lets the SeekBar run its own touch handling, which moves
                // the thumb and changes the progress read above.
                return false;
            }
        });
    }


    /**
     * 按图片大小选择压缩质量, 保存为JPEG文件
     *
     * @param bitmap
     * @return
     * @throws IOException
     */
    private boolean SaveFile1(Bitmap bitmap, String filepath, String pngName) throws IOException {
        // Any null argument skips all disk work and returns false.
        if (filepath != null && pngName != null && bitmap != null) {
            boolean result = false;
            File path = new File(filepath);
            // mkdir creates only the last directory level. If a parent is missing, the directory
            // is not created and opening the stream below throws.
            if (!path.exists()) {
                path.mkdir();
            }

            File file = new File(filepath + pngName);
            // Any existing file at the target path is removed before the new stream is opened.
            if (path.exists()) {
                file.delete();
            }
            file = new File(filepath + pngName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
            // The uncompressed size in bytes picks the JPEG quality. For example, a 1080x1920
            // bitmap at 4 bytes per pixel gives 4320 x 1920 = 8,294,400 bytes, which is over 2
            // MiB, so quality 75 is used. A bitmap of 200 KiB or less is saved at 100.
            long filesize = bitmap.getRowBytes() * bitmap.getHeight();
            Log.d(THIS_FILE, "SaveFile1 file size:" + filesize);
            if (filesize > 2 * 1024 * 1024) {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            } else if (filesize > 1024 * 1024 && filesize <= 2 * 1024 * 1024) {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
            } else if (filesize > 200 * 1024 && filesize <= 1024 * 1024) {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            } else {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            // True is returned only when compress succeeded. Either way, the stream is closed in
            // the finally block.
            if (result) {
                bos.flush();
                return true;
            }
            } finally {
                bos.close();
            }
        }
        return false;
    }

    /**
     * Follows the same steps as SaveFile1 but always at JPEG quality 100. It is used for the small
     * thumbnail.
     */
    private boolean SaveFile(Bitmap bitmap, String filepath, String pngName) throws IOException {
        if (filepath != null && pngName != null && bitmap != null) {
            File path = new File(filepath);
            if (!path.exists()) {
                path.mkdir();
            }

            File file = new File(filepath + pngName);
            if (path.exists()) {
                file.delete();
            }
            file = new File(filepath + pngName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            if (result) {
                bos.flush();
                return true;
            }
            } finally {
                bos.close();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // A second tap on the image within 800 ms of the previous one enlarges it.
            case R.id.cust_image_pic:

                // 双击放大图片
                if (System.currentTimeMillis() - click_time < 800) {

                    // Width and height are each scaled by 4/3 in integer math, multiplying before
                    // dividing. For example, 900x1200 becomes 1200x1600, and every further double
                    // tap grows it again.
                    int l1 = cust_image_pic.getWidth() * 4 / 3;
                    int l2 = cust_image_pic.getHeight() * 4 / 3;

                    LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(l1, l2);

                    cust_image_pic.setLayoutParams(dp);
                }

                click_time = System.currentTimeMillis();

                break;

            case R.id.send_cust_pic_send:
                // Ignores a send within 800 ms of the last accepted tap, which stops one double
                // press from saving and broadcasting twice.
                if (System.currentTimeMillis() - click_time < 800) {
                    break;
                }

                click_time = System.currentTimeMillis();
                Log.d(THIS_FILE, " 1 xmpp_chat_filepath:" + xmpp_chat_filepath + "  PhtofileName:" + PhtofileName);
                // Asks the view for the finished drawing built from its new1Bitmap. A null result
                // closes the activity without saving or broadcasting.
                Bitmap bm1 = cust_image_pic.HandWriting(cust_image_pic.new1Bitmap);

                if (bm1 == null) {
                    Log.d(THIS_FILE, "bitmap is null  xmpp_chat_filepath:" + xmpp_chat_filepath + "  PhtofileName:" + PhtofileName);
                    finish();
                    break;
                }

                // Extracting at the bitmap's own size keeps the dimensions. OPTIONS_RECYCLE_INPUT
                // recycles bm1 whenever a new bitmap is returned, so bm1 must not be used after
                // this line.
                Bitmap ThnumBitmap1 = ThumbnailUtils.extractThumbnail(bm1, bm1.getWidth(), bm1.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                int oldWidth = ThnumBitmap1.getHeight();
                int oldHight = ThnumBitmap1.getWidth();
                // 计算缩放比例
                float scaleWidth = 1;
                float scaleHeight = 1;

                if (oldWidth > 800) {
                    scaleWidth = ((float) 800) / oldWidth;
                }
                if (oldHight > 600) {
                    scaleHeight = ((float) 600) / oldHight;
                }
                int result = scaleWidth > scaleHeight ? 1 : scaleWidth == scaleHeight ? 0 : -1;
                Log.d(THIS_FILE, " 2 xmpp_chat_filepath:" + xmpp_chat_filepath + "  PhtofileName:" + PhtofileName);
                // The full-size save must run before the thumbnail extraction below, because that
                // call recycles ThnumBitmap1. An IOException here closes the activity and skips
                // the broadcast.
                try {
                    //保存图片
                    SaveFile1(ThnumBitmap1, xmpp_chat_filepath, PhtofileName);
                    Log.d(THIS_FILE, " xmpp_chat_filepath:" + xmpp_chat_filepath + "  PhtofileName:" + PhtofileName);
                } catch (IOException e) {
                    finish();
                    Log.d(THIS_FILE, "fail xmpp_chat_filepath:" + xmpp_chat_filepath + "  PhtofileName:" + PhtofileName + " error:" + e.getMessage());
                    e.printStackTrace();
                    break;
                }
                //保存缩略图
                Bitmap ThnumBitmap2 = ThumbnailUtils.extractThumbnail(ThnumBitmap1, 65, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                try {
                    SaveFile(ThnumBitmap2, xmpp_chat_filepath, PhtoThnumbname);
                    Log.d(THIS_FILE, " xmpp_chat_filepath:" + xmpp_chat_filepath + "  PhtoThnumbname:" + PhtoThnumbname);
                } catch (IOException e) {
                    finish();
                    Log.d(THIS_FILE, "fail xmpp_chat_filepath:" + xmpp_chat_filepath + "  PhtoThnumbname:" + PhtoThnumbname + " error:" + e.getMessage());
                    e.printStackTrace();
                    break;
                }

                // Tells a receiver of this action where the new image and its thumbnail are, using
                // cmd 11, and passes on the sender number. The activity finishes right after
                // sending.
                Intent xmpp_chat_photo_intent = new Intent(
                        "com.Valbetor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
                xmpp_chat_photo_intent.putExtra("cmd", 11);
                xmpp_chat_photo_intent.putExtra("fileaddr", xmpp_chat_filepath);
                xmpp_chat_photo_intent.putExtra("Filename", PhtofileName);
                xmpp_chat_photo_intent.putExtra("Thnumbname", PhtoThnumbname);
                xmpp_chat_photo_intent.putExtra("SendMsg", "ImageorVideo");
                xmpp_chat_photo_intent.putExtra("subject", "6");
                xmpp_chat_photo_intent.putExtra("filetype", "jpg");
                xmpp_chat_photo_intent.putExtra("Sendernumber", sendNumber);
                sendBroadcast(xmpp_chat_photo_intent);
                finish();

                break;

            case R.id.send_cust_pic_option:

                // Each press flips openoptions and shows or hides the pen options panel to match.
                if (openoptions == false) {
                    openoptions = true;
                    LinerLayout_showdailpad.setVisibility(View.VISIBLE);
                } else {
                    openoptions = false;
                    LinerLayout_showdailpad.setVisibility(View.GONE);
                }
                break;

            case R.id.edit_image_clear:

                // Clearing is left entirely to the HandWrite view.
                cust_image_pic.clear();
                break;

            case R.id.color_btn1:

                cust_image_pic.SetRGB(255, 245, 238);   // 雪白色
                break;
            case R.id.color_btn2:
                cust_image_pic.SetRGB(255, 0, 0);   // 红色
                break;
            case R.id.color_btn3:
                cust_image_pic.SetRGB(255, 140, 0);  // 橙色
                break;
            case R.id.color_btn4:
                cust_image_pic.SetRGB(255, 215, 0);  // 黄色
                break;
            case R.id.color_btn5:
                cust_image_pic.SetRGB(127, 255, 0);  // 绿色
                break;
            case R.id.color_btn6:
                cust_image_pic.SetRGB(0, 0, 205);  // 蓝色
                break;
            case R.id.color_btn7:
                cust_image_pic.SetRGB(128, 0, 128);  // 紫色
                break;
            case R.id.color_btn8:
                cust_image_pic.SetRGB(0, 0, 0);  // 黑色
                break;

        }

    }

    /**
     * The class is an inner, non-static class, so the finish() in its onClick closes the enclosing
     * activity. The context passed in is cast to Activity to read the display size, so it must be
     * an Activity.
     */
    public class ErrorshowDialog extends Dialog implements
            android.view.View.OnClickListener {
        public Context context = null;
        public int type;
        public String errMsg = "";
        public String errcode = "";

        /**
         * The message is stored in errcode, and onCreate copies it into errMsg for display. The
         * type value is only stored.
         */
        public ErrorshowDialog(Context context, String msg, int type) {
            super(context);
            this.context = context;
            this.errcode = msg;
            this.type = type;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must be called before setContentView, or the window rejects it.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.msgerrshow);
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            ((Button) findViewById(R.id.login_hihi_ok)).setOnClickListener(this);


            TextView showmsg = (TextView) findViewById(R.id.error_msg_show);
            // A null message leaves errMsg as the empty string, so the text view shows nothing
            // instead of failing.
            if (errcode != null) {
                errMsg = errcode;
            }
            showmsg.setText(errMsg);

            Log.d(THIS_FILE, " getHeight:--" + ((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
            Log.d(THIS_FILE, " getWidth:--" + ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());

            // The dialog is 95% of the screen width; for example, 1080 px gives 1026 px. Its
            // height wraps its content, and the changed attributes only take effect once applied
            // to the window below.
            lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95); // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度

            Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);

            dialogWindow.setAttributes(lp);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // OK dismisses the dialog and also finishes the host activity, which is how a
                // failed image load ends.
                case R.id.login_hihi_ok:
                    dismiss();

                    finish();
                    break;

                default:
                    // Any other view routed here only dismisses the dialog.
                    dismiss();
                    break;
            }
        }
    }

}
