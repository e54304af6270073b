/*
 * Shows the game registry as a list with one row per recorded setup. Each row has a generated
 * player-group icon, a game count and a collapsible table of how often each player finished in
 * each place. RegListAdapter reads Parchis4A.mRegistro directly. Row clicks and the open-all and
 * close-all handlers flip the expandir flags stored in the records, then refresh the list. A long
 * press opens a context menu to move a record up or down, or to delete it after a yes/no dialog.
 * Moves and deletes set cambiosPendientes so the file is saved later.
 */
package com.obvetix.parchis4a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

public class RegistroAct extends ListActivity{
	  public static final int DIALOG_REG_DELETE_ID=0;
	  private TextView header;
	  private Resources resG;
	  private int posDelete; // Posicion a borrar, 
	  
	  /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a registry there is nothing to list, so the activity closes at once and skips
		// all view setup.
		if (Parchis4A.mRegistro==null){
			finish();
		} else {
			resG=getResources(); // Referencia global a resources, no cambia nunca
			// Restores the pending delete position after recreation, so a delete dialog that the
			// system shows again still targets the same record.
			if (savedInstanceState != null) posDelete = savedInstanceState.getInt("posDelete");

			setContentView(R.layout.regact_layout);
			header=(TextView)findViewById(R.id.regact_header_text);
			header.setText(getTitulo());

			getListView().setDividerHeight(2);
			setListAdapter(new RegListAdapter(this));
			// Long presses on rows open the context menu built in onCreateContextMenu.
			registerForContextMenu(getListView());

		}
	}
	
	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
		  super.onSaveInstanceState(outState);
		  outState.putInt("posDelete", posDelete);
	  }

	  protected void onStart() {
		  super.onStart();
		  // Orientation comes from a string preference: "3", the default, leaves it free, "2"
		  // forces landscape and any other number forces portrait.
		  String sOrientation = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("Orientation", "3");
		  int orientation = Integer.valueOf(sOrientation);
		  if (orientation == 3) this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		  else if (orientation == 2) this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		  else this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }
	  
	  private String getTitulo()
	  {
		  // The title shows the registry-wide total, using the singular word only when the total
		  // is exactly 1.
		  String s = resG.getString(R.string.reg_activity) + ", " +  Parchis4A.mRegistro.getTotal() + " ";
		  s += (Parchis4A.mRegistro.getTotal() == 1) ? resG.getString(R.string.reg_partida) : resG.getString(R.string.reg_partidas);
		  return s;
	  }
	  
	  /**
	   * Caches one row's views so recycled rows skip findViewById. tr and lr form a 4 by 4 grid
	   * with a row per player and a column per finishing place. The _par arrays form the 2 by 2
	   * grid used for pairs games.
	   */
	  static class ViewHolder {
	        ImageView icon;
	        TextView np_text;
	        
	    	LinearLayout exp_ll;
	        TableRow[] tr=new TableRow[4];
	        TextView[][] lr=new TextView[4][4];
	        
	    	LinearLayout exp_ll_par;
	    	TableRow[] tr_par= new TableRow[2];
	        TextView[][] lr_par=new TextView[2][2];
	        
	      }
	    
	      /**
	       * A tap only flips that record's expand flag; the flag is not part of the saved arrays,
	       * so it does not count as a pending change.
	       */
	      @Override
		  protected void onListItemClick(ListView l, View v, int position, long id) {
		    ((RegListAdapter)getListAdapter()).toggle(position);
		  }
	      
	      /**
	       * Expands every row at once; notifyDataSetChanged makes getView re-read the flags.
	       */
	      public void bOpenAll(View view) {
	    	 Parchis4A.mRegistro.expandAll(true);
	     	 ((RegListAdapter)getListAdapter()).notifyDataSetChanged();
	      }
	      public void bCloseAll(View view) {
	     	 Parchis4A.mRegistro.expandAll(false);
	     	 ((RegListAdapter)getListAdapter()).notifyDataSetChanged();
	      }
	      
	      // Context Menu
	      @Override
	  	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	          super.onCreateContextMenu(menu, v, menuInfo);
	          getMenuInflater().inflate(R.menu.reg_context_menu, menu);
	          // info.position indexes the registry directly because adapter positions are list
	          // indexes.
	          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	          RegPartida rp = Parchis4A.mRegistro.getRp(info.position); 
	          
	          // The menu header shows the same group icon as the row.
	          Bitmap bmst=BMPlayerGroup.Generate(resG, rp.dp, false);
	          BitmapDrawable bmd = new BitmapDrawable(resG, bmst);
	          menu.setHeaderIcon(bmd);
	          menu.setHeaderTitle(" "); // pa que no se quede con el titulo del layout
	        } 
	      
	      @Override
	      public boolean onContextItemSelected(MenuItem item) {
	          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	          boolean consume=true;
	          switch (item.getItemId()) {
	          // Moving leaves the total unchanged, so only the list is refreshed and the header
	          // stays as it is. Up on the first row and down on the last do nothing but still flag
	          // pending changes.
	          case R.id.regc_menu_up:
	        	  Parchis4A.mRegistro.up(info.position);
	        	  Parchis4A.mRegistro.cambiosPendientes = true;
                  ((RegListAdapter)getListAdapter()).notifyDataSetChanged();
	        	  break;
	          case R.id.regc_menu_down:
	        	  Parchis4A.mRegistro.down(info.position);
	        	  Parchis4A.mRegistro.cambiosPendientes = true;
                  ((RegListAdapter)getListAdapter()).notifyDataSetChanged();
	            break;
	          case R.id.regc_menu_delete:
	        	  // Kept in a field, and in the saved state for a rotation, because the click
	        	  // listener and onPrepareDialog run later and read this position.
	        	  posDelete = info.position;
	            // showDialog leads to onPrepareDialog, which reads posDelete to pick the icon.
	            showDialog(DIALOG_REG_DELETE_ID);
	            break;
	            default:
	      	   consume=super.onContextItemSelected(item);
	          }
	          return consume;
	        }
	      
	      @Override
		  protected Dialog onCreateDialog(int id) {
				// Only the delete confirmation is built here; other ids yield null.
				Dialog dialog=null;
				switch(id) {
				case DIALOG_REG_DELETE_ID:
					AlertDialog.Builder builderde = new AlertDialog.Builder(this);
					builderde.setTitle(R.string.dlg_reg_delete_title);
					builderde.setMessage(resG.getString(R.string.dlg_reg_delete_message));
					// Not cancelable, so only the yes or no buttons close it.
					builderde.setCancelable(false);
					builderde.setPositiveButton(resG.getString(R.string.dlg_yes),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// delete also subtracts the record's games from the total, which is
							// why the header text is rebuilt after the list refresh.
							Parchis4A.mRegistro.delete(posDelete);
		                    Parchis4A.mRegistro.cambiosPendientes = true;
		                    ((RegListAdapter)getListAdapter()).notifyDataSetChanged();
		                    header.setText(getTitulo());
							dialog.cancel();
						}
					});
					builderde.setNegativeButton(resG.getString(R.string.dlg_no),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					dialog = builderde.create();
					break;
				}
				return dialog;
			}
			  
			  /**
			   * A managed dialog is created once and then reused, so the icon for the record now
			   * in posDelete has to be set here each time the dialog is shown.
			   */
			  protected void onPrepareDialog(int id, Dialog dialog) {
				  switch(id) {
				  case DIALOG_REG_DELETE_ID:
					  RegPartida rp = Parchis4A.mRegistro.getRp(posDelete);
					  Bitmap bmst=BMPlayerGroup.Generate(resG, rp.dp, false);
					  BitmapDrawable bmd = new BitmapDrawable(resG, bmst);
					  AlertDialog ad = (AlertDialog)dialog;
					  ad.setIcon(bmd);
					  break;
				  default:
				  }
			  }
	      
	      /**
	       * Adapter over the live registry: the count and rows come from Parchis4A.mRegistro on
	       * every call, and item and id are just the position.
	       */
	      private class RegListAdapter extends BaseAdapter {
	        private LayoutInflater mInflater;
	        private Context mContext;
	        public RegListAdapter(Context context) {
	          mContext=context;  
	          mInflater = LayoutInflater.from(mContext);
	        }

	        
	        public int getCount() { return Parchis4A.mRegistro.size(); }
	        public Object getItem(int position) { return position; }
	        public long getItemId(int position) { return position; }

	        public View getView(int position, View convertView, ViewGroup parent) {

	          ViewHolder holder;
	          // Reuse convertView if it's not null
	          if (convertView == null) {
	            // Inflated once per new row; the holder is stored as the tag so later reuse finds
	            // every view without searching.
	            convertView = mInflater.inflate(R.layout.regp_layout, null);
	          
	            // Attach elements to the holder
	            holder = new ViewHolder();
	            holder.icon = (ImageView)convertView.findViewById(R.id.regp_icon);
	            holder.np_text = (TextView) convertView.findViewById(R.id.regp_np_text);
		        holder.exp_ll= (LinearLayout) convertView.findViewById(R.id.regp_exp_ll);
		        holder.tr[0] = (TableRow) convertView.findViewById(R.id.regp_r1);
		        holder.tr[1] = (TableRow) convertView.findViewById(R.id.regp_r2);
		        holder.tr[2] = (TableRow) convertView.findViewById(R.id.regp_r3);
		        holder.tr[3] = (TableRow) convertView.findViewById(R.id.regp_r4);
		        holder.lr[0][0] = (TextView) convertView.findViewById(R.id.regp_l11);
		        holder.lr[0][1] = (TextView) convertView.findViewById(R.id.regp_l12);
		        holder.lr[0][2] = (TextView) convertView.findViewById(R.id.regp_l13);
		        holder.lr[0][3] = (TextView) convertView.findViewById(R.id.regp_l14);
		        holder.lr[1][0] = (TextView) convertView.findViewById(R.id.regp_l21);
		        holder.lr[1][1] = (TextView) convertView.findViewById(R.id.regp_l22);
		        holder.lr[1][2] = (TextView) convertView.findViewById(R.id.regp_l23);
		        holder.lr[1][3] = (TextView) convertView.findViewById(R.id.regp_l24);
		        holder.lr[2][0] = (TextView) convertView.findViewById(R.id.regp_l31);
		        holder.lr[2][1] = (TextView) convertView.findViewById(R.id.regp_l32);
		        holder.lr[2][2] = (TextView) convertView.findViewById(R.id.regp_l33);
		        holder.lr[2][3] = (TextView) convertView.findViewById(R.id.regp_l34);
		        holder.lr[3][0] = (TextView) convertView.findViewById(R.id.regp_l41);
		        holder.lr[3][1] = (TextView) convertView.findViewById(R.id.regp_l42);
		        holder.lr[3][2] = (TextView) convertView.findViewById(R.id.regp_l43);
		        holder.lr[3][3] = (TextView) convertView.findViewById(R.id.regp_l44);
		        
		        holder.exp_ll_par= (LinearLayout) convertView.findViewById(R.id.regp_exp_ll_par);
		        holder.tr_par[0] = (TableRow) convertView.findViewById(R.id.regp_r1_par); 
		        holder.tr_par[1] = (TableRow) convertView.findViewById(R.id.regp_r2_par);
		        holder.lr_par[0][0] = (TextView) convertView.findViewById(R.id.regp_l11_par);
		        holder.lr_par[0][1] = (TextView) convertView.findViewById(R.id.regp_l12_par);
		        holder.lr_par[1][0] = (TextView) convertView.findViewById(R.id.regp_l21_par);
		        holder.lr_par[1][1] = (TextView) convertView.findViewById(R.id.regp_l22_par);

		        convertView.setTag(holder); 
	          } else {
	            // Reuse this view instead of recreate it
	            holder = (ViewHolder)convertView.getTag();
	          }
	          
	          RegPartida rp = Parchis4A.mRegistro.getRp(position);
	          // Determinamos icono a dibujar 
	          Bitmap bmst=BMPlayerGroup.Generate(resG, rp.dp, false);
	          holder.icon.setImageBitmap(bmst);
	          String s=rp.numpartidas + " ";
	          s+=(rp.numpartidas==1) ? resG.getString(R.string.reg_partida) : resG.getString(R.string.reg_partidas);
	          holder.np_text.setText(s);
	          // El modo parejas es el especial
	          if(rp.dp.game_type!=DefPartida.GT_PAIRS) {
		          holder.exp_ll_par.setVisibility(View.GONE); // No es necesario redibujar el visibility de cada campo
	        	  holder.exp_ll.setVisibility(rp.expandir? View.VISIBLE: View.GONE);
	        	  for(int c=0;c<4;c++)
	        	  {
	        		  // Rows for seats marked NOJUEGA are hidden. Each shown cell gets ranking(c,
	        		  // j): 3 finishes in place j out of 8 games gives "3 (37%)" by integer
	        		  // division. Places at or beyond num_jg stay blank.
	        		  if(rp.dp.tipo_jugador[c]==DefPartida.NOJUEGA) holder.tr[c].setVisibility(View.GONE);
	        		  else {
	        			  holder.tr[c].setVisibility(View.VISIBLE);
	        			  for(int j=0;j<4;j++) holder.lr[c][j].setText(rp.ranking(c,j));
	        		  }
	        	  }
	          } else {
	        	  // Pairs use only two table rows, for players 0 and 1, reading places 0 and 2.
	        	  holder.exp_ll.setVisibility(View.GONE);
	        	  holder.exp_ll_par.setVisibility(rp.expandir? View.VISIBLE: View.GONE);
	        	  holder.lr_par[0][0].setText(rp.ranking(0,0));
	        	  holder.lr_par[0][1].setText(rp.ranking(0,2));  // en parejas 0-2 y 1-3 son las mismas
	        	  holder.lr_par[1][0].setText(rp.ranking(1,0));
	        	  holder.lr_par[1][1].setText(rp.ranking(1,2));

	          }

	          return convertView;
	        }

	        /**
	         * Flips one record's flag and redraws the list so getView shows or hides its table.
	         */
	        public void toggle(int position) {
	        	RegPartida rp = Parchis4A.mRegistro.getRp(position); 
	        	rp.expandir = ! rp.expandir;
	        	notifyDataSetChanged();
	          
	        }
	      }
}
