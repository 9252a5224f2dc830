/*
 * Reads the list of image folders once, when the activity is created, and shows each folder's
 * saved image as one cell of a grid. The file is decoded again each time a cell is bound. Because
 * the list is fixed for the activity's life, photos saved later appear only when the activity is
 * created again. When there are no folders, the grid gives its place to the empty view.
 */
package alrera.makemeold.agepreditctor.agingface.newphoto;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import alrera.makemeold.agepreditctor.agingface.R;
import alrera.makemeold.agepreditctor.agingface.datamanager.DataManager;

/** Shows every saved photo, newest first. */
public class MyCreationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        // Read a single time, and final so the anonymous adapter below can capture it.
        final File[] imageDirs = DataManager.getAllImageDirs();
        GridView grid = findViewById(R.id.grid);
        // With a count of zero, the GridView hides itself and shows this view instead, as
        // PhotoActivitiesTest checks.
        grid.setEmptyView(findViewById(R.id.empty));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return imageDirs.length;
            }

            @Override
            public Object getItem(int position) {
                return imageDirs[position];
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id because the array never changes after creation.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are always ImageViews made below, so the cast holds. A null
                // convertView means a new cell must be made.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(MyCreationActivity.this);
                    imageView.setAdjustViewBounds(true);
                }
                // The file is decoded at full size on every bind. A missing or undecodable file
                // makes decodeFile return null, which leaves the cell blank.
                imageView.setImageBitmap(BitmapFactory.decodeFile(
                        DataManager.getImageFile(imageDirs[position]).getPath()));
                return imageView;
            }
        });
    }
}
