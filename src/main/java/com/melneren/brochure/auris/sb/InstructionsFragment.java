/*
 * Shows three instruction lines on a slide whose header toggle is hidden. onCreate reads the texts
 * and colours from the first slide version and turns empty colours into white. onCreateView then
 * shows each text in upper case, bold, in its colour.
 */
package com.melneren.brochure.auris.sb;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import org.json.JSONObject;

public class InstructionsFragment extends BrochureFragment
{
	protected JSONObject instructionText;
	protected String tapInstruction;
	protected String swipeInstruction;
	protected String revealInstruction;
	protected String tapInstructionColor;
	protected String swipeInstructionColor;
	protected String revealInstructionColor;
	 
	/**
	 * Packs position, id and JSON path into the arguments bundle so that a re-created fragment
	 * gets them back.
	 */
	static InstructionsFragment getSlide(int pos, String id, String jsonPath)
	{
		InstructionsFragment r = new InstructionsFragment();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putString("id", id);
		args.putString("jsonPath", jsonPath);
		r.setArguments(args);
		return r;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// getString throws for a missing key, so every field after the first absent one stays
			// null.
			instructionText = slideVersions.getJSONObject(0);
			tapInstruction = instructionText.getString("tapInstruction");
			swipeInstruction = instructionText.getString("swipeInstruction");
			revealInstruction = instructionText.getString("revealInstruction");
			tapInstructionColor = instructionText.getString("tapInstructionColor");
			// Only an empty string falls back to white; any other value must be a form
			// Color.parseColor accepts, such as "#RRGGBB".
			tapInstructionColor = tapInstructionColor.isEmpty() ? "#FFFFFF" : tapInstructionColor;//default values
			swipeInstructionColor = instructionText.getString("swipeInstructionColor");
			swipeInstructionColor = swipeInstructionColor.isEmpty() ? "#FFFFFF" : swipeInstructionColor;
			revealInstructionColor = instructionText.getString("revealInstructionColor");
			revealInstructionColor = revealInstructionColor.isEmpty() ? "#FFFFFF" : revealInstructionColor;

		}
		catch(Exception e)
		{
			Log.e("brc", e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		RelativeLayout page = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout instructions = (LinearLayout) inflater.inflate(R.layout.fragment_instructions, container, false);

		BrochureSwitch toggle = (BrochureSwitch) header.findViewById(R.id.toggle);
		toggle.setVisibility(View.INVISIBLE);

		TextView txtTap = (TextView) instructions.findViewById(R.id.text1);
		txtTap.setTypeface(BrochureActivity.tfTextBold);
		// Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
		txtTap.setTextColor(Color.parseColor(tapInstructionColor));
		// toUpperCase uses the default locale, so the same text can come out differently on
		// devices set to different languages.
		txtTap.setText(tapInstruction.toUpperCase());
		
		TextView txtSwipe = (TextView) instructions.findViewById(R.id.text2);
		txtSwipe.setTypeface(BrochureActivity.tfTextBold);
		txtSwipe.setTextColor(Color.parseColor(swipeInstructionColor));
		txtSwipe.setText(swipeInstruction.toUpperCase());
		
		TextView txtReveal = (TextView) instructions.findViewById(R.id.text3);
		txtReveal.setTypeface(BrochureActivity.tfTextBold);
		txtReveal.setTextColor(Color.parseColor(revealInstructionColor));
		txtReveal.setText(revealInstruction.toUpperCase());
		
		// pageParams comes from BrochureFragment and places the instruction block on the base
		// page.
		page.addView(instructions, pageParams);
		return page;
	}
}
