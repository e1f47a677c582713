/*
 * Lets the user pick the background of a host layout from a grid of eighteen image tiles. The
 * constructor keeps the layout to restyle and the Context. onCreate inflates the dialog and finds
 * every tile, and registerListeners then gives each tile its own click handler. Each handler
 * applies one drawable tile or solid color to that layout, saves a matching name under the key
 * backgroundSelect in the preferences file myConsultant, reports an event through FlurryAgent and
 * closes the dialog.
 */
package com.lanvoro.myconsultant;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

public class BackgroundOptionsDialog extends Dialog {
	
	/**
	 * Context used to open the SharedPreferences file; it is the one passed to the constructor.
	 */
	Context mCtx;
	/**
	 * One tile view per background choice, each filled from the layout in onCreate; they stay null
	 * until then, so no listener can be attached earlier.
	 */
	ImageView whiteBG;
	ImageView grayBG;
	ImageView multPolkaDotBG;
	ImageView pinkPolkaDotBG;
	ImageView multiStripeBG;
	ImageView brownPolkaDotBG;
	ImageView skyCloudsBG;
	ImageView carbonFiberBG;
	ImageView damaskBG;
	ImageView waterBG;
	ImageView blueTribal;
	ImageView pinkTribal;
	ImageView flipFlop;
	ImageView blueFlowers;
	ImageView pinkFlowers;
	ImageView purpleFlowers;
	ImageView redFlowers;
	ImageView greenFlowers;
	
	/**
	 * Layout owned by the caller whose background every tile click replaces; the dialog only
	 * writes to it and never puts the old background back on dismiss.
	 */
	RelativeLayout activityBackground;

	/**
	 * Only stores its arguments; nothing is looked up here because the content view does not exist
	 * until onCreate.
	 */
	public BackgroundOptionsDialog(Context context, RelativeLayout background) {
	    super(context);
	    this.activityBackground = background;
	    this.mCtx = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The content view must be set first: each findViewById below searches this layout, and an
	    // id missing from it yields null, which the listener setup would then dereference.
	    setContentView(R.layout.background_options_dialog);
	    this.whiteBG = (ImageView) findViewById(R.id.white_background);
	    this.grayBG = (ImageView) findViewById(R.id.gray_background);
	    this.multPolkaDotBG = (ImageView) findViewById(R.id.mult_polkadot_background);
	    this.pinkPolkaDotBG = (ImageView) findViewById(R.id.pink_polkadot_background);
	    this.multiStripeBG = (ImageView) findViewById(R.id.multi_stripe_background);
	    this.brownPolkaDotBG = (ImageView) findViewById(R.id.brown_polkadot_background);
	    this.skyCloudsBG = (ImageView) findViewById(R.id.sky_clouds_background);
	    this.carbonFiberBG = (ImageView) findViewById(R.id.carbon_fiber_background);
	    this.damaskBG = (ImageView) findViewById(R.id.damask_background);
	    this.waterBG = (ImageView) findViewById(R.id.water_background);
	    this.blueTribal = (ImageView) findViewById(R.id.blue_tribal);
	    this.pinkTribal = (ImageView) findViewById(R.id.pink_tribal);
	    this.flipFlop = (ImageView) findViewById(R.id.flipflop);
	    this.blueFlowers = (ImageView) findViewById(R.id.blue_flowers);
	    this.pinkFlowers = (ImageView) findViewById(R.id.pink_flowers);
	    this.purpleFlowers = (ImageView) findViewById(R.id.purple_flowers);
	    this.redFlowers = (ImageView) findViewById(R.id.red_flowers);
	    this.greenFlowers = (ImageView) findViewById(R.id.green_flowers);
	    
	    // Runs last, after all eighteen lookups, since every listener is attached to a field
	    // filled above.
	    registerListeners();
	}
	
	/**
	 * Gives each of the eighteen tiles a handler that repeats the same four steps with its own
	 * drawable or color, stored name and event text; adding a background means a new field, a
	 * lookup in onCreate and one more block here.
	 */
	private void registerListeners() {
		pinkFlowers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.pink_flower_background_tile);
				// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app; every handler
				// opens the same file by name, so they all write to one store.
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    // Every handler writes this same key, so a later choice overwrites the earlier
			    // one; the value is a short name rather than a resource id, which can change from
			    // one build to the next.
			    editor.putString("backgroundSelect", "pink_flowers");
			    // commit writes synchronously on the UI thread, so the value is on disk before the
			    // dialog closes, whereas apply would return before writing.
			    editor.commit();
				// The event text is separate from the stored name and only feeds analytics, so it
				// can change without touching saved preferences.
				FlurryAgent.onEvent("Background - Pink Flowers Selected");
				// Dismissing last means the background is already applied and saved when the
				// dialog disappears.
				dismiss();
			}
		});
		purpleFlowers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.purple_flower_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "purple_flowers");
			    editor.commit();
				FlurryAgent.onEvent("Background - Purple Flowers Selected");
				dismiss();
			}
		});
		redFlowers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.red_flower_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "red_flowers");
			    editor.commit();
				FlurryAgent.onEvent("Background - Red Flowers Selected");
				dismiss();
			}
		});
		greenFlowers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.green_flower_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "green_flowers");
			    editor.commit();
				FlurryAgent.onEvent("Background - Green Flowers Selected");
				dismiss();
			}
		});
		blueTribal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.blue_tribal_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "blue_tribal");
			    editor.commit();
				FlurryAgent.onEvent("Background - Blue Tribal Selected");
				dismiss();
			}
		});
		pinkTribal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.pink_tribal_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "pink_tribal");
			    editor.commit();
				FlurryAgent.onEvent("Background - Pink Tribal Selected");
				dismiss();
			}
		});
		// The name flipflop has no underscore, unlike most stored names; the exact spelling saved
		// here is what any reader of backgroundSelect has to match.
		flipFlop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.flipflop_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "flipflop");
			    editor.commit();
				FlurryAgent.onEvent("Background - Flipflop Selected");
				dismiss();
			}
		});
		blueFlowers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.blue_flowers_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "blue_flowers");
			    editor.commit();
				FlurryAgent.onEvent("Background - Blue Flowers Selected");
				dismiss();
			}
		});
		whiteBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// White and gray use setBackgroundColor with ARGB ints rather than a drawable;
				// 0xFFFFFFFF is fully opaque white, and the leading FF alpha byte keeps the color
				// from being transparent.
				activityBackground.setBackgroundColor(0xFFFFFFFF);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "white");
			    editor.commit();
				FlurryAgent.onEvent("Background - White Selected");
				dismiss();
			}
		});
		grayBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 0xFF888888 splits as alpha FF (opaque) and red, green and blue each 0x88 = 136
				// of 255, a mid gray.
				activityBackground.setBackgroundColor(0xFF888888);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "gray");
			    editor.commit();
				FlurryAgent.onEvent("Background - Gray Selected");
				dismiss();
			}
		});
		multPolkaDotBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.mult_polkadot_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "mult_polkadot");
			    editor.commit();
				FlurryAgent.onEvent("Background - Multi PolkaDot Selected");
				dismiss();
			}
		});
		pinkPolkaDotBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.pink_polkadot_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "pink_polkadot");
			    editor.commit();
				FlurryAgent.onEvent("Background - Pink PolkaDot Selected");
				dismiss();
			}
		});
		multiStripeBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.multi_stripe_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "multi_stripe");
			    editor.commit();
				FlurryAgent.onEvent("Background - Multi Stripe Selected");
				dismiss();
			}
		});
		brownPolkaDotBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The drawable is named brown_polka while the stored name is brown_polkadot; the
				// two are independent, so only the string given to putString defines what is
				// saved.
				activityBackground.setBackgroundResource(R.drawable.brown_polka_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "brown_polkadot");
			    editor.commit();
				FlurryAgent.onEvent("Background - Brown PolkaDot Selected");
				dismiss();
			}
		});
		skyCloudsBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.sky_clouds_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "sky_clouds");
			    editor.commit();
				FlurryAgent.onEvent("Background - Sky Clouds Selected");
				dismiss();
			}
		});
		carbonFiberBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.carbon_fiber_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "carbon_fiber");
			    editor.commit();
				FlurryAgent.onEvent("Background - Carbon Fiber Selected");
				dismiss();
			}
		});
		damaskBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.damask_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "damask");
			    editor.commit();
				FlurryAgent.onEvent("Background - Damask Selected");
				dismiss();
			}
		});
		// Last of the eighteen handlers; like the rest it replaces whatever background an earlier
		// tile set, since setBackgroundResource swaps the whole drawable.
		waterBG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activityBackground.setBackgroundResource(R.drawable.water_background_tile);
				SharedPreferences permSave = mCtx.getSharedPreferences("myConsultant", 0);
			    SharedPreferences.Editor editor = permSave.edit();
			    editor.putString("backgroundSelect", "water");
			    editor.commit();
				FlurryAgent.onEvent("Background - Water Selected");
				dismiss();
			}
		});
	}
}
