/*
 * Shows a screen whose whole content is the chat_maplocation layout, set once in onCreate after
 * the superclass setup runs.
 */
package com.Valbetor.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.Valbetor.R;

public class chat_maplocation  extends AppCompatActivity
{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_maplocation);
    }
}
