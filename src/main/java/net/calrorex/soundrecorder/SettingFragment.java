/*
 * Shows the recorder's settings screen and keeps it in step with the default SharedPreferences: a
 * record-type radio group and two image toggles for high quality and sound effect. When the view
 * is built, each control is set from the stored values. After that, a tap writes the new value
 * back and redraws the check image. Static getters read the same keys with only a Context, so
 * other code can query settings without this fragment. Choosing a record type also pushes it
 * straight into the SoundRecorder fragment at tab index 0 of MainTabActivity.
 */
package net.calrorex.soundrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.eliferun.soundrecorder.R;

public class SettingFragment extends Fragment implements MainTabActivity.IBackPressedListener, View.OnClickListener {

    private View mRootView;
    private RadioGroup recordType_radioGroup ;
    private ImageView img_high_quality,img_sound_effect;
    /**
     * Preference keys shared by the static readers and the private writers; the record type is
     * stored as a MIME string such as audio/amr.
     */
    private static final String RECORD_TYPE = "pref_key_record_type";
    private static final String ENABLE_HIGH_QUALITY = "pref_key_enable_high_quality";
    private static final String ENABLE_SOUND_EFFECT = "pref_key_enable_sound_effect";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        recordType_radioGroup = mRootView.findViewById(R.id.recordType_radioGroup);
        img_high_quality = mRootView.findViewById(R.id.hight_quality_check);
        img_sound_effect = mRootView.findViewById(R.id.sound_effect_check);
        
        img_high_quality.setOnClickListener(this);
        img_sound_effect.setOnClickListener(this);
        // The listener is attached before the check() calls further down, so restoring the saved
        // type can also fire it, rewriting the same preference and setting mRequestedType while
        // the view is being built.
        recordType_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){  
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                switch(checkedId){  
                case R.id.radio_amr:  
                	changeRecordType("audio/amr");
                	((SoundRecorder)((MainTabActivity)getActivity()).getFragment(0)).mRequestedType = "audio/amr";
                    break;  
                case R.id.radio_3gpp:  
                	changeRecordType("audio/3gpp");
                	((SoundRecorder)((MainTabActivity)getActivity()).getFragment(0)).mRequestedType = "audio/3gpp";
                    break;  
                }  
            }  
        });  
        // The background drawable is the only visible on/off state of each toggle; it is set here
        // from the stored value and flipped in onClick.
        if(isHighQuality(getActivity())){
        	img_high_quality.setBackgroundResource(R.drawable.btn_check_on_holo_light);
        }else{
        	img_high_quality.setBackgroundResource(R.drawable.btn_check_off_holo_light);
        }
        if(isEnabledSoundEffect(getActivity())){
        	img_sound_effect.setBackgroundResource(R.drawable.btn_check_on_holo_light);
        }else{
        	img_sound_effect.setBackgroundResource(R.drawable.btn_check_off_holo_light);
        }
        // Any stored type other than audio/amr selects the 3gpp button.
        if(getRecordType(getActivity()).equals("audio/amr")){
        	recordType_radioGroup.check(R.id.radio_amr);
        }else{
        	recordType_radioGroup.check(R.id.radio_3gpp);
        }
        return mRootView;
    }
    
    /**
     * Falls back to the prefDefault_recordType string resource when nothing has been saved yet.
     */
    public static String getRecordType(Context context) {
        SharedPreferences settings = 
        PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(RECORD_TYPE,
        		context.getString(R.string.prefDefault_recordType));
    }
    
    private void changeRecordType(String strRecordType){
    	SharedPreferences settings = 
    	        PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// commit() writes the change synchronously before returning, so a read right after sees
    	// the new value.
    	settings.edit().putString(RECORD_TYPE,strRecordType).commit();
    }
    
    public static boolean isHighQuality(Context context) {
        SharedPreferences settings = 
        		PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key is absent, so high quality starts enabled; the sound
        // effect setting does the same.
        return settings.getBoolean(ENABLE_HIGH_QUALITY,true);
    }
    private void changeHighQuality(boolean isHighQuality){
    	SharedPreferences settings = 
    	        PreferenceManager.getDefaultSharedPreferences(getActivity());
    	settings.edit().putBoolean(ENABLE_HIGH_QUALITY,isHighQuality).commit();
    }
    public static boolean isEnabledSoundEffect(Context context) {
    	 SharedPreferences settings = 
    	            PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(ENABLE_SOUND_EFFECT,true);
    }
    private void changeSoundEffect(boolean isSoundEffect){
    	SharedPreferences settings = 
    	        PreferenceManager.getDefaultSharedPreferences(getActivity());
    	settings.edit().putBoolean(ENABLE_SOUND_EFFECT,isSoundEffect).commit();
    }
	/**
	 * Returning true reports the back press as handled, with exiting left to
	 * MainTabActivity.onExit.
	 */
	@Override
	public boolean onBack() {
		((MainTabActivity)getActivity()).onExit();
		return true;
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){  
        case R.id.hight_quality_check: 
        	// The old value is read first and its negation is stored, so the image shows the
        	// opposite of the old value: stored true writes false and shows the off drawable.
        	boolean isHighQuality = isHighQuality(getActivity());
        	changeHighQuality(!isHighQuality);
        	if(isHighQuality){
        		img_high_quality.setBackgroundResource(R.drawable.btn_check_off_holo_light);
        	}else{
        		img_high_quality.setBackgroundResource(R.drawable.btn_check_on_holo_light);
        	}
            break;  
        case R.id.sound_effect_check:  
        	// Same read-then-invert toggle as the high-quality case.
        	boolean isSoundEffect = isEnabledSoundEffect(getActivity());
        	changeSoundEffect(!isSoundEffect);
        	if(isSoundEffect){
        		img_sound_effect.setBackgroundResource(R.drawable.btn_check_off_holo_light);
        	}else{
        		img_sound_effect.setBackgroundResource(R.drawable.btn_check_on_holo_light);
        	}
            break;  
        }  
		 
	}
}
