/*
 * Ties EventBus registration to the activity lifecycle, based on an EventBinding annotation on the
 * concrete subclass. onCreate registers the activity when bind() is true, and onDestroy
 * unregisters it when unbind() is true. A subclass must call super.onCreate and super.onDestroy
 * for either step to happen.
 */
package com.zennelia.chinaunicom.wxh.android;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import annotation.EventBinding;

import org.greenrobot.eventbus.EventBus;

public abstract class FraBaseActivity extends AppCompatActivity{
	
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 注册EventBus
		 */
		if(getClass().isAnnotationPresent(EventBinding.class)) {
			// getClass() returns the runtime subclass, so the annotation is read from the concrete
			// activity, not from this base class. The isRegistered check stops EventBus from
			// rejecting a second registration of the same instance.
			EventBinding eve = getClass().getAnnotation(EventBinding.class);
			if(eve.bind() && !EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		/**
		 * 反注册EventBus
		 */
		if(getClass().isAnnotationPresent(EventBinding.class)) {
			EventBinding eve = getClass().getAnnotation(EventBinding.class);
			// The isRegistered guard also covers a class with bind() false and unbind() true,
			// which was never registered in onCreate.
			if(eve.unbind() && EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}
	}
	
}
