package com.lanvoro.myconsultant;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class SharedMethods {
		SharedPreferences permSave;
		
		Context mCtx;
        RelativeLayout mActivityBackground;
        String mBackgroundSelect;
	 	
        
        public SharedMethods(Context ctx,
        		RelativeLayout background) {
 		
        	mCtx = ctx;
 			mActivityBackground = background;
        }
        
        
 		public void backgroundSelection(){
 			///////////////////////BELOW IS BACKGROUND SELECTION 
 			
 			// retrieve shared preferences from persistent memory for background 
 			
 			permSave = mCtx.getSharedPreferences("myConsultant", 0);		
 			mBackgroundSelect = permSave.getString("backgroundSelect", "pink_tribal");

 			// if white is selected set background to white
 			if (  mBackgroundSelect.equals( "white" )  ){
 			    mActivityBackground.setBackgroundColor(Color.WHITE);
 			    }
 			// if gray is selected set background to gray
 			else if (  mBackgroundSelect.equals( "gray" )  ){
 			    mActivityBackground.setBackgroundColor(Color.GRAY);
 			    }
 			// if mult.polka is selected set background  
 			else if (  mBackgroundSelect.equals( "mult_polkadot" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.mult_polkadot_background_tile);
 			    }
 			// if pink.polka is selected set background  
 			else if (  mBackgroundSelect.equals( "pink_polkadot" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.pink_polkadot_background_tile);
 			    }
 			// if multistripe is selected set background 
 			else if (  mBackgroundSelect.equals( "multi_stripe" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.multi_stripe_background_tile);
 			    }
 			// if brown polka dot is selected set background 
 			else if (  mBackgroundSelect.equals( "brown_polkadot" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.brown_polka_background_tile);
 			    }
 			// if sky clouds are selected set background 
 			else if (  mBackgroundSelect.equals( "sky_clouds" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.sky_clouds_background_tile );
 			    }
 			// if carbon fiber are selected set background 
 			else if (  mBackgroundSelect.equals( "carbon_fiber" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.carbon_fiber_background_tile );
 			    }     
 			// if damask is selected set background 
 			else if (  mBackgroundSelect.equals( "damask")  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.damask_background_tile);
 			    }
 			// if water is selected set background 
 			else if (  mBackgroundSelect.equals( "water" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.water_background_tile);
 			    }
 			// if blue tribal is selected set background 
 			else if (  mBackgroundSelect.equals( "blue_tribal" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.blue_tribal_background_tile);
 			    }
 			// if pink tribal is selected set background 
 			else if (  mBackgroundSelect.equals( "pink_tribal" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.pink_tribal_background_tile );
 			    }
 			// if flipflop is selected set background 
 			else if (  mBackgroundSelect.equals( "flipflop" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.flipflop_background_tile );
 			    }
 			// if blue flowers is selected set background 
 			else if (  mBackgroundSelect.equals( "blue_flowers" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.blue_flowers_background_tile);
 			    }
 			// if pink flowers is selected set background 
 			else if (  mBackgroundSelect.equals( "pink_flowers" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.pink_flower_background_tile);
 			    }
 			// if purple flowers is selected set background 
 			else if (  mBackgroundSelect.equals( "purple_flowers" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.purple_flower_background_tile );
 			    }
 			// if red flowers is selected set background 
 			else if (  mBackgroundSelect.equals( "red_flowers" )  ){
 			    mActivityBackground.setBackgroundResource(R.drawable.red_flower_background_tile);
 			    }
 			// if green flowers is selected set background 
 			else if (  mBackgroundSelect.equals( "green_flowers" )  ){
 				mActivityBackground.setBackgroundResource(R.drawable.green_flower_background_tile);
 			    }
 			 		
 			///////////////////////ABOVE IS BACKGROUND SELECTION 
 		}
 			
}
