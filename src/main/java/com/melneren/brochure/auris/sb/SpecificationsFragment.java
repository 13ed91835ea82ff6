/*
 * Builds a scrollable specifications table for a brochure slide from per-version JSON, with a
 * pinned header row whose value columns the user can swap through a pop-out list. parseJSON turns
 * each version's data_sections into an ordered list of row maps whose cells are quote-wrapped and
 * joined with ¦. onCreateView fills the tables and builds the pop-out. fillTable renders rows into
 * table1 through buildTableRow, moves the header row into table0, then uses layout listeners to
 * copy measured cell widths into the header and to show or hide the scroll prompt. The methods
 * share verNum, displayColumns (which split-cell index each visible column shows) and the cached
 * titleWidth, so changing the version or a column always re-runs initDisplayColumns or edits
 * displayColumns before reFillTable.
 */
package com.melneren.brochure.auris.sb;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melneren.brochure.auris.sb.component.BrochureScrollView;
import com.melneren.brochure.auris.sb.component.BrochureSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BrochureFragment and uses its verNum, versions, slideVersions, header and pageParams
 * members.
 */
public class SpecificationsFragment extends BrochureFragment {
	
	/* specs reset required variables */
	
	public List<SpecificationsVersion> specVersions;
	
	/* component variables */
	
	protected RelativeLayout specsLayout;
	/**
	 * Holds only the header row, which fillTable moves here from table1 so it stays fixed while
	 * the body scrolls.
	 */
	protected TableLayout table0;
	/**
	 * Holds every rendered row except the header, in the order of the current version's rows list.
	 */
	protected TableLayout table1;
	/**
	 * Measured width of the first body column, copied to the header title cell; 0 means not
	 * measured yet and makes the header use 400 until the first layout pass.
	 */
	protected int titleWidth = 0;
	/**
	 * Scroll-prompt panel, hidden when the whole table fits in the viewport.
	 */
	private RelativeLayout txInst;
	/**
	 * Scroll view around table1; its height and scroll offset decide whether the prompt shows, and
	 * it fades the prompt on scroll.
	 */
	private BrochureScrollView sv;
	/**
	 * Its tag holds the visible column position that the next pick will replace.
	 */
	protected ListView popout;
	protected RelativeLayout page;
	
	/* custom variables */
	
	protected final float textSize = 12;
	/**
	 * Entry i is the index into a row's split cell array shown in visible column i.
	 */
	protected List<Integer> displayColumns = new ArrayList<Integer>();
	/**
	 * Static, so each parsed version overwrites it and the last version parsed supplies the prompt
	 * text for every instance.
	 */
	private static String instructionsText = "SCROLL DOWN FOR MORE INFO";
	
	/**
	 * Quote-stripped non-empty header names, in the order shown by the pop-out list.
	 */
	protected List<String> columnTitles = new ArrayList<String>();
	
	/* fragment factory method */
	
	static SpecificationsFragment getSlide(int pos, String id, String jsonPath) {
	    // Position, id and JSON path travel in the arguments bundle so they survive the fragment
	    // being recreated.
	    SpecificationsFragment r = new SpecificationsFragment();
	    Bundle args = new Bundle();
	    args.putInt("pos", pos);
	    args.putString("id", id);
        args.putString("jsonPath", jsonPath);
	    r.setArguments(args);
	    return r;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the activity's shared version list; parseJSON builds a new list and would replace
		// this reference.
		specVersions = BrochureActivity.specVersions;
	}
	
	/**
	 * Resets to an identity mapping: label, then (with body type) the body-type cell, then the
	 * first three value cells, e.g. [0,1,2,3,4] with a body type and [0,1,2,3] without.
	 */
	protected void initDisplayColumns() {
		displayColumns = new ArrayList<Integer>();
		displayColumns.add(0);
		displayColumns.add(1);
		displayColumns.add(2);
		displayColumns.add(3);
		if (specVersions.get(verNum).hasBodyType) {
			displayColumns.add(4);
		}	
	}
	
	/**
	 * Builds one SpecificationsVersion per slide version, in order; header, section-name and data
	 * rows go into a single list in the order they appear in the JSON.
	 */
	public void parseJSON() {
   	 	
    	specVersions = new ArrayList<SpecificationsVersion>();
    	
    	// Each version is parsed inside its own try, so a failure drops only that version and
    	// later versions move down one index in specVersions.
    	for (int i = 0; i < versions; i++) {
    	
	 	    try {
	 	    	
	 	    	JSONObject slideVersion = slideVersions.getJSONObject(i);
	 	    	
	 	    	SpecificationsVersion version = new SpecificationsVersion();
	 	    	
	 	    	version.rows = new ArrayList<HashMap<String, String>>();
	 	    	
	 	    	// Worked out before any row is built because it decides whether the header gets a
	 	    	// second empty placeholder and whether each row carries a body-type cell.
	 	    	version.hasBodyType = loadHasBodyType(slideVersion);
	 	    	
	 	    	/* get scroll instructions */
	 	    	
	 	    	instructionsText = slideVersion.has("scroll_instructions")?slideVersion.getString("scroll_instructions").toUpperCase():"SCROLL DOWN FOR MORE INFO";
	 	    	
	 	    	// Only the first section carrying columns makes a header row; later code reads
	 	    	// rows[0] as the header, so the first section is expected to carry columns.
	 	    	Boolean gotHeaders = false;
	 	    	
	 	    	/* get data sections */
	 	    	
	 	    	JSONArray sections = slideVersion.getJSONArray("data_sections");
	 	    	
	 	    	for (int x = 0; x < sections.length(); x++) {
	 	    	
	 	    		JSONObject tmpObj = sections.getJSONObject(x);
	 	    		
		 			/* get from object: headers */
		 			
		 	    	if (!gotHeaders && tmpObj.has("columns")) {
		 	    	
		 	    		HashMap<String, String> tableRow = new HashMap<String, String>();
		 	    		int tmpI = 0;
		 	    		int tmpL = tmpObj.getJSONArray("columns").length();
		 	    		// Leading empty cells line up with the label and body-type cells of data
		 	    		// rows; columns ["A","B"] with a body type give "\"\"¦\"\"¦\"A\"¦\"B\"",
		 	    		// four cells after splitting.
		 	    		String tmp = "\"\"¦";
		 	    		if (version.hasBodyType) {
		 	    			tmp += "\"\"¦";
		 	    		}
		 	    		while(tmpI < tmpL) {
		 	    			tmp += "\""+tmpObj.getJSONArray("columns").getString(tmpI)+"\"";
		 	    			// Separators go only between cells, so splitting yields exactly
		 	    			// placeholders plus column count.
		 	    			if (tmpI < (tmpL-1)) {
		 	    				tmp += "¦";
		 	    			}
		 	    			tmpI++;
		 	    		}
		 	    	    
		 	    	    tableRow.put("columns",tmp);
		 	    	    
		 	    	    version.rows.add(tableRow);
		 	    	    
		 	    	    gotHeaders = true;
		 	    	}
	 	    		
	 	    		/* get from object: section_name */
		 			
		 	    	if (tmpObj.has("section_name")) {
		 	    		
		 	    		HashMap<String, String> tableRow = new HashMap<String, String>();
		 	    		
		 	    	    // Section names are stored unquoted and rendered as-is by
		 	    	    // buildRowSectionName.
		 	    	    tableRow.put("section_name",tmpObj.getString("section_name"));
		 	    	    
		 	    	    version.rows.add(tableRow);
		 	    	    
		 	    	}
	 	    	    
	 	    		/* get from object: rows */
		 			
		 	    	if (tmpObj.has("rows")) {
		 	    		
		 	    		JSONArray tmpArr = tmpObj.getJSONArray("rows");
		 	    		
		 	    		int numRows = tmpArr.length();
		 	    		
		 	    		for (int y = 0; y < numRows; y++) {
		 	    			
		 	    			HashMap<String, String> tableRow = new HashMap<String, String>();
		 	    			
		 	    			JSONObject tmpRow = tmpArr.getJSONObject(y);
		 	    			// A row labelled Engine with body type H and values 1.8 and 2.0
		 	    			// becomes "\"Engine\"¦\"H\"¦\"1.8\"¦\"2.0\"".
		 	    			String tmpStr = "\""+tmpRow.getString("label")+"\"¦";
		 	    			
		 	    			if (version.hasBodyType) { 
		 	    				// getString throws when a row lacks bodyType while another row has
		 	    				// one, so the catch below drops that whole version.
		 	    				tmpStr += "\""+tmpRow.getString("bodyType")+"\"¦";
		 	    			}
		 	    			
		 	    			int tmpI = 0;
		 	    			int tmpL = tmpRow.getJSONArray("values").length();
		 	    			while(tmpI < tmpL) {
		 	    				tmpStr += "\""+tmpRow.getJSONArray("values").getString(tmpI)+"\"";
		 	    				if (tmpI < (tmpL-1)) {
		 	    					tmpStr += "¦";
		 	    				}
		 	    				tmpI++;
		 	    			}
		 	    			
		 	    			tableRow.put("row",tmpStr);
		 	    			
		 	    			version.rows.add(tableRow);
		 	    			
		 	    		}
		 	    		
		 	    	}
	 	    		
	 	    	}
	 	    	
	 	    	specVersions.add(version);
	 	    	
	 	    } catch (Exception e) {
	 	    	Log.e("brc",e.getMessage());
	 	    }
	 	    
    	}
		
	}
    
	/**
	 * Returns true if any row in any section has a bodyType key; a JSON error returns whatever was
	 * found before it.
	 */
	private Boolean loadHasBodyType(JSONObject slideVersion) {
		
		boolean value = false;
		
		try {

			JSONArray sections = slideVersion.getJSONArray("data_sections");
			
			for (int x = 0; x < sections.length(); x++) {
    		
				JSONObject tmpObj = sections.getJSONObject(x);
	    		
	    		/* get from object: rows */
	 			
	 	    	if (tmpObj.has("rows")) {
	 	    		
	 	    		JSONArray tmpArr = tmpObj.getJSONArray("rows");
	 	    		
	 	    		for (int y = 0; y < tmpArr.length(); y++) {
	 	    			
	 	    			if (tmpArr.getJSONObject(y).has("bodyType")) {
	 	    				
	 	    				value = true;
	 	    				
	 	    				// Pushes the outer index to the end so the break also ends the section
	 	    				// loop after the first match.
	 	    				x = sections.length();
	 	    				break;
	 	    				
	 	    			}
	 	    			
	 	    		}
	 	    		
	 	    	}
	 	    	
			}
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return value;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The base view is the page container into which the specs layout and pop-out are added.
		page = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated without attaching; it is added to page later with pageParams.
		specsLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_specifications, page, false);
		
		/* setup swich for version changes */
		
		final BrochureSwitch toggle = (BrochureSwitch) header.findViewById(R.id.toggle);
		final BrochureSwitch toggle1 = (BrochureSwitch) header.findViewById(R.id.toggle1);
		toggle.setVisibility(View.GONE);
		toggle1.setVisibility(View.VISIBLE);
		
		// XOR flips verNum between 0 and 1, so this switch reaches only the first two versions.
		// titleWidth is cleared so the new version's label column is measured again, and
		// displayColumns is rebuilt because hasBodyType may differ between versions.
		toggle1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	/* change version */
		    	verNum = verNum^1;
		    	/* fade header */
		    	fadeHeaderTitles();
		    	/* reset table to inital state */
		    	titleWidth = 0; //reset calculated value
	    		initDisplayColumns();
	    		// A count of 0 makes fillTable render every row.
	    		reFillTable(0);
		    }
		});
		
		sv = (BrochureScrollView) specsLayout.findViewById(R.id.table_scroller1);
		
		txInst = (RelativeLayout) specsLayout.findViewById(R.id.specs_instruct_panel);
		((TextView)txInst.findViewById(R.id.specs_instruct_text)).setTypeface(BrochureActivity.tfDisplayBold);
		((TextView)txInst.findViewById(R.id.specs_instruct_text)).setText(instructionsText);
		
		table0 = (TableLayout) specsLayout.findViewById(R.id.specs_table0);
		table1 = (TableLayout) specsLayout.findViewById(R.id.specs_table1);
		
		/* fill tables */
		
		initDisplayColumns();
		
		// displayColumns must be set before this call, since every row builder indexes cells
		// through it.
		fillTable(0);
		
		/* store up column titles for pop-out menu*/
		
		String[] titles = specVersions.get(verNum).rows.get(0).get("columns").split("¦");
		
		// The quote-stripped names exclude the empty placeholder cells, so list position p maps to
		// split index p+2 below with a body type, and p+1 without one.
		for( int i = 0; i < titles.length; i++ ) {
			String tmp = titles[i].replaceAll("\"", "");
			if (!tmp.isEmpty() ) {
				columnTitles.add(tmp);
			}
		}
		
		/* create popout menu */
		
		RelativeLayout.LayoutParams popParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Created in code, hidden until a header cell is clicked.
		popout = new ListView( page.getContext() );
		popout.setVisibility(View.INVISIBLE);
		popout.setSelector(R.drawable.item_selector);
		
		// Fixed width in pixels; the height wraps the list content.
		popParams.width = 300;
		popParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		popout.setLayoutParams(popParams);
		
		StableArrayAdapter adapter = new StableArrayAdapter( page.getContext(), R.layout.popmenu_item, columnTitles);
		
		popout.setAdapter(adapter);
		// Defaults the target to visible column 1 until a header click sets it.
		popout.setTag(1);
		
		popout.setBackgroundColor(getActivity().getResources().getColor(R.color.selector_background));
		popout.setPadding(1, 1, 1, 1);
		
		/* setup popout OnItemClickListener */
		
		popout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
		        view.setSelected(true);
		        
		        popout.setVisibility(View.INVISIBLE);
		        
		        /* switch columns */
		        
		        int columnPos = Integer.parseInt(popout.getTag().toString());
            	 
		        // With a body type, list position 0 maps to cell 2, the first value column.
		        int dataColumn = position + (specVersions.get(verNum).hasBodyType ? 2 : 1);
		        
            	// Keeps each data column shown at most once: with [0,1,2,3,4], column position 3
            	// and picked cell 2, index 2 takes 3 and index 3 takes 2, giving [0,1,3,2,4].
            	if (displayColumns.contains(dataColumn)) {
        	        int swap = displayColumns.indexOf(dataColumn);
        	        displayColumns.set(swap, displayColumns.get(columnPos));
            	}
        	        
        	    displayColumns.set(columnPos, dataColumn);
        	    
            	reFillTable(0);
		        
            }
			
		});
		
		/* add specs ui to specs fragment */
		page.addView(specsLayout,pageParams);
		// The pop-out shares popParams, so it sits at the top of the page with width 300.
		page.addView(popout,popParams);
		// The header is raised above the specs layout, then the pop-out above both, so the list
		// draws over everything.
		header.bringToFront();
		popout.bringToFront();
		
		return page;
		
	}
	
	/**
	 * Only table1 is cleared here; fillTable itself replaces the contents of table0.
	 */
	protected void reFillTable (int tot) {
		
		table1.removeAllViews();
		
		fillTable(tot);
		
	}
	
	/**
	 * Renders the first tot rows, or all of them when tot is 0 or larger than the row count: with
	 * 30 rows, tot 10 renders 10 and tot 50 renders 30.
	 */
	protected void fillTable (int tot) {
		
		int totRows = specVersions.get(verNum).rows.size();
		
		TableRow.LayoutParams tableRowPrams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
		
		int i = 0;
		
		if (tot == 0) {
			tot = totRows;
		} else {
			if (totRows < tot) {
				tot = totRows;
			}
		}
		
		/* add rows to table */
		while(i < tot) {
			
			HashMap<String, String> rowMap = specVersions.get(verNum).rows.get(i);
			
			TableRow row = buildTableRow(rowMap,i);
			
			// buildTableRow returns null for a map with no known key, and such rows are skipped.
			if (row != null) {
				table1.addView(row, tableRowPrams);
			}
			
			i++;
			
		}
		
		/* synchronise the column header rows */
		
		TableRow headerRow = (TableRow) table1.getChildAt(0);
		// The header must leave table1 before joining table0, since a view can have only one
		// parent; table1 child 0 is the header only when rows[0] is the columns map.
		table1.removeView(headerRow);
		table0.removeAllViews();
		table0.addView(headerRow,tableRowPrams);
		
		/* synchronise columns use global layout listener */
		
		table1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				// Removes itself so the width sync runs once per fill.
				table1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				/* title sections */
				
				if (titleWidth == 0) {
					// After the header moves out, child 1 of table1 is the second remaining row,
					// which is a data row when the first section has a name and rows; its label
					// cell width is cached.
					titleWidth = ((TableRow) table1.getChildAt(1)).getChildAt(0).getMeasuredWidth();
					TableRow.LayoutParams rowPrms0 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
					rowPrms0.width = titleWidth;
					((TableRow)table0.getChildAt(0)).getChildAt(0).setLayoutParams(rowPrms0);
				}
				
				/* scroll instructions panel */
				
				RelativeLayout instruct = (RelativeLayout) specsLayout.findViewById(R.id.specs_instruct_panel);
				RelativeLayout.LayoutParams instParams = (RelativeLayout.LayoutParams) instruct.getLayoutParams();
				// Sizes the prompt panel to the first remaining row's first cell, less one pixel.
				instParams.width = ((TableRow)table1.getChildAt(0)).getChildAt(0).getMeasuredWidth()-1;
				instruct.setLayoutParams(instParams);
				
				/* make sure column width of each matches on both table layouts */
				
				TableRow.LayoutParams rowPrms1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
				// Copies widths for visible cells 1 to 3 only; the +1 matches the one-pixel left
				// margin buildRowData gives value cells.
				rowPrms1.width = ((TableRow) table1.getChildAt(1)).getChildAt(1).getMeasuredWidth()+1;
				((TableRow)table0.getChildAt(0)).getChildAt(1).setLayoutParams(rowPrms1);
				
				TableRow.LayoutParams rowPrms2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
				rowPrms2.width = ((TableRow) table1.getChildAt(1)).getChildAt(2).getMeasuredWidth()+1;
				((TableRow)table0.getChildAt(0)).getChildAt(2).setLayoutParams(rowPrms2);
				
				TableRow.LayoutParams rowPrms3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
				rowPrms3.width = ((TableRow) table1.getChildAt(1)).getChildAt(3).getMeasuredWidth()+1;
				((TableRow)table0.getChildAt(0)).getChildAt(3).setLayoutParams(rowPrms3);
			}
		});
		
		/* hide scroll prompt on load if amount of items
		 * is below viewable height of containing page.
		 */
		
		ViewTreeObserver viewTreeObserver = table1.getViewTreeObserver();
        // A new listener is added only while the observer is alive.
        if (viewTreeObserver.isAlive()) {
        	viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			 		@Override
					public void onGlobalLayout() {
			 			table1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			 			
					    int tableHeight = table1.getMeasuredHeight();
					    // Viewport bottom is scroll offset plus height: with scrollY 0 and height
					    // 800, a 1200-pixel table shows the prompt and a 700-pixel table hides it.
					    int viewPortHeight = sv.getScrollY()+sv.getHeight();
					    
					    // The prompt is hidden when the table fits in view; otherwise it shows and
					    // the scroll view fades it as the user scrolls.
					    if(tableHeight <= viewPortHeight) {
					    	txInst.setVisibility(View.GONE); 	
					    } else {
					    	txInst.setVisibility(View.VISIBLE);
					    	sv.setViewToFade(txInst);
					    }
       
					}
			});
		}
		
	}
	
	/**
	 * Checks columns, then section_name, then row, then footer; the first key present picks the
	 * builder.
	 */
	protected TableRow buildTableRow (HashMap<String, String> rowMap, int index) {
		
		TableRow row = null;
		
		if (rowMap.containsKey("columns")) {
		/* add column headers to table */
			String[] headers = rowMap.get("columns").split("¦");
			row = buildRowColumnHeaders(headers);			
		} else if (rowMap.containsKey("section_name")) {
		/* add section name to table*/
			String secName = rowMap.get("section_name");
			row = buildRowSectionName(secName);
		} else if (rowMap.containsKey("row")) {
		/* add static data to table*/	
			String[] data = rowMap.get("row").split("¦");
			row = buildRowData(data,index);
		} else if (rowMap.containsKey("footer")) {
		/* add footer to table*/	
			String footer = rowMap.get("footer");
			row = buildRowFooter(footer);
		}
		
		return row;
		
	}

	/**
	 * One cell per displayColumns entry, each taking the header cell at that entry's index. Label
	 * and body-type positions get blank text and a fixed width; other cells open the pop-out on
	 * click.
	 */
	protected TableRow buildRowColumnHeaders (String[] headerTitles) {
		
		TableRow columns = new TableRow( table1.getContext() );
		
		TableRow.LayoutParams rowPrms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
		columns.setLayoutParams(rowPrms);
		columns.setBackgroundColor(Color.parseColor("#BEC0C2"));
		
		for( int i = 0; i < displayColumns.size(); i++ ) {
		
			RelativeLayout headerCell = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_header, columns, false);
			// The tag is the visible position i, which the click handler passes to the pop-out for
			// onItemClick.
			headerCell.setTag(i);
			
			TextView txHeaderTitle = (TextView) headerCell.findViewById(R.id.thead_text);
			txHeaderTitle.setText(headerTitles[displayColumns.get(i)].replaceAll("\"", ""));
			txHeaderTitle.setTextSize(textSize);
			txHeaderTitle.setTextColor(Color.parseColor("#727275"));
			txHeaderTitle.setTypeface(BrochureActivity.tfDisplayBold);
			
			if (i == 0 || (specVersions.get(verNum).hasBodyType && i == 1)) {
				/* title */
				
				txHeaderTitle.setText("");
				TableRow.LayoutParams titleHeader = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
				// Uses 400 until the first layout pass measures the real label width.
				titleHeader.width = (titleWidth > 0 ? titleWidth : 400);
				headerCell.findViewById(R.id.thead_border).setVisibility(View.INVISIBLE);
				ImageView headerImage = (ImageView) headerCell.findViewById(R.id.thead_image);
				headerImage.setVisibility(View.INVISIBLE);
				
				columns.addView(headerCell,titleHeader);
			
				// Cells added with rowPrms share this one LayoutParams object, which is also the
				// row's own params, so they carry whatever weight it holds when laid out.
				rowPrms.weight = 0.4f;
				rowPrms.width = 0;
				
			} else {
				if (!headerTitles[displayColumns.get(i)].isEmpty()) {
					headerCell.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
					        	
					        	// Records which visible column the next pop-out pick replaces.
					        	int clicked = Integer.parseInt(v.getTag().toString());
					        	popout.setTag(clicked);
					        	
					        	// get position on screen
					        	
					        	int[] location = new int[2];

					        	v.getLocationOnScreen(location);
					        	
					        	Log.v("brc", "getLocationOnScreen: " + location.toString());
					        	
					        	Log.v("brc", "object class: " + v.getClass().toString());
					        	
					        	// The title list is rebuilt from the current version each time, so
					        	// the pop-out matches the current version after a switch.
					        	columnTitles.clear();
					        	
					        	String[] titles = specVersions.get(verNum).rows.get(0).get("columns").split("¦");
					    		
					    		for( int i = 0; i < titles.length; i++ ) {
					    			String tmp = titles[i].replaceAll("\"", "");
					    			if (!tmp.isEmpty() ) {
					    				columnTitles.add(tmp);
					    			}
					    		}
					    		
					        	// A fresh adapter is needed because the adapter keeps its own copy
					        	// of the titles from construction.
					        	StableArrayAdapter adapter = new StableArrayAdapter( page.getContext(), R.layout.popmenu_item, columnTitles);
	            				popout.setAdapter(adapter);
	            				
	            				/* position popout and display */
	            				
	            				popout.setTranslationX(location[0]);
	            				// Shifts the pop-out from its top-aligned spot by the clicked
	            				// cell's screen coordinates.
	            				popout.setTranslationY(location[1]);
	            				
	            				popout.setVisibility(View.VISIBLE);
	            				
	            				TableRow headerRow = (TableRow) table0.getChildAt(0);
	            				table0.removeAllViews();
	                    		table0.addView(headerRow);
	                    		
					        }
					});	
					// Each value column's header takes a 0.2 weight, matching the value cells in
					// buildRowData.
					rowPrms.weight = 0.2f;
					rowPrms.width = 0;
				}
				columns.addView(headerCell,rowPrms);
			}
			
		}
		
		return columns;
		
	}
	
	/**
	 * Each row must have at least as many cells as the largest index in displayColumns, or the
	 * lookup below throws.
	 */
	protected TableRow buildRowData (String[] data, int index) {
		
		TableRow dataRow = new TableRow( table1.getContext() );
		
		TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		dataRow.setLayoutParams(rowParams);
		
		int i = 0;
		while(i < displayColumns.size()) {
		
			TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.MATCH_PARENT);
			
			TextView newCell = new TextView( dataRow.getContext() );
			// Quotes added by parseJSON are stripped before display.
			newCell.setText( data[displayColumns.get(i)].replaceAll("\"", "") );
			newCell.setTextSize(textSize);
			newCell.setTypeface(BrochureActivity.tfText);
			newCell.setTextColor(Color.parseColor("#7D7D7E"));

			// index is the row's position in the full rows list, header and section rows included,
			// so shading alternates across all rows.
			if (index%2==0) {
				newCell.setBackgroundColor(Color.parseColor("#BEC0C2"));
			} else {
				newCell.setBackgroundColor(Color.parseColor("#D7D8D9"));
			}
			
			/* apply additional layout adjustments for specs */
			
			if (i == 0) {
				/* title item */
				newCell.setPadding(10, 5, 10, 5);
				cellParams.setMargins(0, 0, 0, 0);
				// Label weight 0.325 plus body-type weight 0.075 equals the 0.4 given to the
				// header title cell.
				cellParams.weight = 0.325f;
				cellParams.width = 0;
			} else if (specVersions.get(verNum).hasBodyType && i == 1) {
				newCell.setPadding(10, 5, 10, 5);
				// Body-type cells use a smaller text size than the rest of the row.
				newCell.setTextSize(8.0F);
				cellParams.setMargins(0, 0, 0, 0);
				cellParams.weight = 0.075f;
				cellParams.width = 0;
			} else {
				newCell.setPadding(20, 5, 10, 5);
				// The one-pixel left margin draws a gap between value columns, which the header
				// width sync adds back.
				cellParams.setMargins(1, 0, 0, 0);
				cellParams.weight = 0.2f;
				cellParams.width = 0;
			}
			
			/* add cell to row */
			
			dataRow.addView(newCell,cellParams);
			
			i++;
			
		}
		
		return dataRow;
	}
	
/**
 * A single full-weight white-on-grey cell marks the start of a section.
 */
protected TableRow buildRowSectionName (String name) {
		
		TableRow section = new TableRow( table1.getContext() );
		
		TableRow.LayoutParams rowPrms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
		rowPrms.weight = 1.0f;
		rowPrms.width = 0;
		section.setLayoutParams(rowPrms);
		
		TextView newCell = new TextView( section.getContext() );
		newCell.setText(name);
		newCell.setTypeface(BrochureActivity.tfDisplayBold);
		newCell.setTextColor(Color.WHITE);
		newCell.setTextSize(textSize);
		newCell.setPadding(15, 10, 5, 10);
		newCell.setBackgroundColor(Color.parseColor("#717171"));
		
		/* add cell to row */
		
		section.addView(newCell,rowPrms);
		
		return section;
		
	}
 
	/**
	 * The cell spans the number of visible columns so the footer runs across the whole table.
	 */
	protected TableRow buildRowFooter (String content) {
		
		TableRow footer = new TableRow( table1.getContext() );
		
		TableRow.LayoutParams rowPrms = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
		rowPrms.span = displayColumns.size();
		footer.setLayoutParams(rowPrms);
		
		TextView newCell = new TextView( footer.getContext() );
		newCell.setText(content);
		newCell.setTextSize(textSize);
		newCell.setPadding(5, 5, 5, 5);
		newCell.setBackgroundColor(Color.GRAY);
		
				
		/* add cell to row */
		
		footer.addView(newCell,rowPrms);
		
		return footer;
		
	}
	
	/*
	 * Create pop-out menu adapter
	 */
	
	final class StableArrayAdapter extends ArrayAdapter<String> {

        /**
         * A copy of the titles taken at construction; getView reads from it.
         */
        List<String> listTexts = new ArrayList<String>();
        
        
        public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
            	listTexts.add(objects.get(i));
            }
        }
        
        /**
         * Inflates a new view on every call and shows the title with newlines replaced by spaces,
         * so multi-line header names fit one list line.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	TextView txt = (TextView) inflater.inflate(R.layout.popmenu_item, null);
        	txt.setText(listTexts.get(position).replaceAll("\\n", " ") );
        	
            return txt;
        }
        
	}
	
}
