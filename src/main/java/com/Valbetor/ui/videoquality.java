/*
 * Screen where the user picks one of three video quality levels by tapping a layout. Each tap
 * saves the level as a string in a private SharedPreferences file, returns it to the calling
 * activity as a RESULT_OK extra, and closes the screen. A static reference to the live screen is
 * kept from onCreate until onDestroy so other code can reach it through getInstance.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.Valbetor.R;

public class videoquality extends Activity {
    /**
     * Null before the first onCreate and after the owning screen is destroyed, so callers of
     * getInstance must handle null.
     */
    public static videoquality instance;
    /**
     * Starts at 0 for each new screen; the saved preference is not read back into it here.
     */
    public  int video_quality = 0 ; //0:小，1：大，2：普通

    public static videoquality getInstance() {
        return instance;
    }

    public static void setInstance(videoquality mainActivity) {
        videoquality.instance = mainActivity;
    }

    public int getvideo_quality() {
        return video_quality;
    }

    public void setvideo_quality(int quality) {
        this.video_quality = quality;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
         // Set before super.onCreate so getInstance() returns this screen from then on. It is
         // cleared again in onDestroy.
         videoquality.setInstance(this);
         super.onCreate(savedInstanceState);
        this.setContentView(R.layout.videoquality);

        ViewGroup videoquality_large_layout = (ViewGroup) this.findViewById(R.id.videoquality_large_layout);
        videoquality_large_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // All three handlers use the same file name and key, so whichever tap comes last
                // overwrites the saved level.
                SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.pres_chat_setting) == null ? "pres_chat_setting"
                        : getResources().getString(R.string.pres_chat_setting), Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = settings.edit();
                // 1 is the large level, per the field's code table.
                video_quality =1;
                // Saved as a string such as "1", so readers must use getString and parse it;
                // getInt on this key would throw ClassCastException.
                editor.putString("video_quality",String.valueOf(video_quality));
                // commit writes synchronously, so the value is on disk before finish hands control
                // back to the caller.
                editor.commit();

                Intent intent = new Intent();

                // 把返回数据存入Intent
                Bundle bundle = new Bundle();
                // Mirrors the saved value under the same key, so the caller can act on the result
                // without reading preferences.
                bundle.putString("video_quality", String.valueOf(video_quality));
                intent.putExtras(bundle);

                // setResult must come before finish for onActivityResult to receive RESULT_OK and
                // this intent; leaving with back and no tap gives RESULT_CANCELED and no data.
                videoquality.this.setResult(RESULT_OK, intent);
                // 关闭Activity
                videoquality.this.finish();

            }
        });
        ViewGroup videoquality_normal_layout = (ViewGroup) this.findViewById(R.id.videoquality_normal_layout);
        videoquality_normal_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.pres_chat_setting) == null ? "pres_chat_setting"
                        : getResources().getString(R.string.pres_chat_setting), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // 2 is the normal level.
                video_quality =2;
                editor.putString("video_quality",String.valueOf(video_quality));
                editor.commit();

                Intent intent = new Intent();

                // 把返回数据存入Intent
                Bundle bundle = new Bundle();
                bundle.putString("video_quality", String.valueOf(video_quality));
                intent.putExtras(bundle);

                videoquality.this.setResult(RESULT_OK, intent);

                // 关闭Activity
                videoquality.this.finish();

            }
        });
        ViewGroup videoquality_small_layout = (ViewGroup) this.findViewById(R.id.videoquality_small_layout);
        videoquality_small_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.pres_chat_setting) == null ? "pres_chat_setting"
                        : getResources().getString(R.string.pres_chat_setting), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // 0 is the small level, which is also the field's starting value.
                video_quality =0;
                editor.putString("video_quality",String.valueOf(video_quality));
                editor.commit();

                Intent intent = new Intent();

                // 把返回数据存入Intent
                Bundle bundle = new Bundle();
                bundle.putString("video_quality", String.valueOf(video_quality));
                intent.putExtras(bundle);

                videoquality.this.setResult(RESULT_OK, intent);

                // 关闭Activity
                videoquality.this.finish();

            }
        });

     }

    @Override
    protected void onDestroy() {
        // A newer screen's onCreate can run before this one's onDestroy, so only the screen still
        // held in the reference clears it.
        if (videoquality.instance == this) {
            videoquality.setInstance(null);
        }
        super.onDestroy();
    }
}
