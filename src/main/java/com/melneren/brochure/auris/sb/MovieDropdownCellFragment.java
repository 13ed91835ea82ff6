/*
 * Builds one cell of a video list: a title, body text, an instruction line with an arrow, and a
 * thumbnail that opens MovieActivity when tapped. The factory stores the values in the arguments
 * bundle, and onCreate reads them back into fields. onCreateView fills the layout and shows the
 * instruction only at position 0. It takes the thumbnail from an early frame of the video served
 * through ZipFileContentProvider, or from the stored thumbnail image when no frame comes back.
 */
package com.melneren.brochure.auris.sb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

public class MovieDropdownCellFragment extends Fragment {
    /**
     * Argument keys shared by getSlide and onCreate.
     */
    protected static final String VIDEO_TEXT = "content";
    protected static final String VIDEO_TITLE = "title";
    protected static final String MOVIE_SLIDE_ID = "pagerPos";
    private static final String INSTRUCTIONS_TEXT = "instructions";
    protected static final String VIDEO_THUMB = "videoThumb";
    protected static final String VIDEO_PATH = "videoPath";

    /**
     * Stays -1 when the fragment has no arguments.
     */
    public int slideNum = -1;
    protected String videoTitle;
    protected String videoText;
    private String instructionsText = "";
    protected String videoPath;
    protected String videoThumb;

    static MovieDropdownCellFragment getSlide(int pos, String videoPath, String title, String content, String videoThumb, String instructionsText) {
        MovieDropdownCellFragment slide = new MovieDropdownCellFragment();
        Bundle args = new Bundle();
        args.putInt(MOVIE_SLIDE_ID, pos);
        args.putString(VIDEO_PATH, videoPath);
        args.putString(VIDEO_THUMB, videoThumb);
        args.putString(VIDEO_TITLE, title);
        args.putString(VIDEO_TEXT, content);
        args.putString(INSTRUCTIONS_TEXT, instructionsText);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            slideNum = getArguments().getInt(MOVIE_SLIDE_ID);
            videoPath = getArguments().getString(VIDEO_PATH);
            videoThumb = getArguments().getString(VIDEO_THUMB);
            videoTitle = getArguments().getString(VIDEO_TITLE);
            videoText = getArguments().getString(VIDEO_TEXT);
            instructionsText = getArguments().getString(INSTRUCTIONS_TEXT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.fragment_moviedropdown_cell, container, false);

        TextView txTitle = (TextView) cell.findViewById(R.id.dropmovie_title);
        txTitle.setTypeface(BrochureActivity.tfTextBold);
        txTitle.setText(videoTitle);

        TextView txContent = (TextView) cell.findViewById(R.id.dropmovie_text);
        txContent.setTypeface(BrochureActivity.tfText);
        txContent.setText(videoText);
        txContent.setTypeface(BrochureActivity.tfText);

        TextView txInstruct = (TextView) cell.findViewById(R.id.dropmovie_instruct);
        txInstruct.setText(instructionsText);
        // Only the first cell shows the instruction and its arrow; GONE removes the others from
        // the layout entirely.
        if (slideNum == 0) {
            txInstruct.setTypeface(BrochureActivity.tfDisplayBold);
        } else {
            txInstruct.setVisibility(View.GONE);
            ImageView arrowInsr = (ImageView) cell.findViewById(R.id.dropmovie_instruct_arrow);
            arrowInsr.setVisibility(View.GONE);
        }

        ImageView ivThumb = (ImageView) cell.findViewById(R.id.dropmovie_thumb);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The same CONTENT_URI plus separator plus videoPath string is rebuilt for playback in
            // the click handler.
            Uri videoFileUri = Uri.parse(ZipFileContentProvider.CONTENT_URI + File.separator + videoPath);
            retriever.setDataSource(container.getContext(), videoFileUri);
            // The time is in microseconds, so this asks for the sync frame nearest the start of
            // the video.
            Bitmap bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // fall back to the thumbnail image when no frame could be extracted
            if(bitmap == null){
                // The fallback image is read from the expansion file by its videoThumb path.
                InputStream is = BrochureActivity.expansionFile.getInputStream(videoThumb);
                BufferedInputStream bis = new BufferedInputStream(is);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                bitmap = BitmapFactory.decodeStream(is, null, options);
                bis.close();
            }
            ivThumb.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever holds native decoder resources until it is released.
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }
        ivThumb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent tostart = new Intent(v.getContext(), MovieActivity.class);
                // MovieActivity parses this string back into a Uri from the "videoUri" extra.
                tostart.putExtra("videoUri", ZipFileContentProvider.CONTENT_URI + File.separator + videoPath);
                startActivity(tostart);
            }
        });

        return cell;
    }

}
