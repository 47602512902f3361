/*
 * Shows stored heart-rate records in a list and offers three actions on a long press: delete that
 * record by id, pass -1 to the dao's delete, or share the reading through a chooser. The helper
 * and dao are made once in onCreate, while the adapter and list wiring are rebuilt on each resume.
 * As on the measuring screen, back must be pressed twice in a row to leave.
 */
package cn.brirovia.heart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.brirovia.heart.db.Recorddao;
import cn.brirovia.heart.db.Recorddbhelper;

import com.mobclick.android.MobclickAgent;

public class HistoryActivity extends Activity {
	Recorddbhelper dbhelper;
	Recorddao dao;
	RecorditemAdapter adapter;
	ListView list;
    private int haveclickback = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		dbhelper = new Recorddbhelper(HistoryActivity.this);
		dao = new Recorddao();

	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
		MobclickAgent.onResume(this);
	}
	
	private void init(){
    
	   adapter = new RecorditemAdapter(this); 
	   list = (ListView) findViewById(R.id.list);
	   list.setAdapter(adapter);
	   list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes the adapter's own list, so the id and heart rate belong to the
			// row that was pressed.
			showlong(adapter.list.get(position).getId(),adapter.list.get(position).getHeartrate());
			return true;
		}
   });
	}
	
	private void showlong(final int id,final int heart){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the chosen item in R.array.longarray; any index outside 0
				// to 2 does nothing.
				switch (which) {
				case 0:
					delete(id);
					break;
				case 1:
					delete(-1);
					break;
				case 2:
                    share(heart);
				    break;
				}
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.long_operation).setItems(R.array.longarray, listener).create();
		dialog.show(); 
	}
	
	private void delete(int id){
		// After the dao call, the adapter is invalidated so the list redraws from its data.
		dao.delete(dbhelper, id);
		adapter.notifyDataSetInvalidated();
	}
	
	private void share(int heart){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getText(R.string.share));
		// The text is the first string formatted with the app name, then the heart rate, a comma
		// and the second string; with heart 72 it reads first text, "72,", then second text.
		intent.putExtra(android.content.Intent.EXTRA_TEXT,String.format(getString(R.string.share_tip_first), getString(R.string.app_name))+heart+","+getString(R.string.share_tip_second)); 
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The first back press only shows a toast; the next key event resets the counter and goes
    	// to the default handling.
    	if((keyCode == KeyEvent.KEYCODE_BACK)&&haveclickback == 0){  
    		Toast.makeText(HistoryActivity.this, R.string.click, Toast.LENGTH_SHORT).show();
    		haveclickback = 1;
    		return true;
    	}else{
    		haveclickback = 0;
    		return super.onKeyDown(keyCode, event);
    	}		
    }  
}
