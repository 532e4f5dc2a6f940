/*
 * Mirrors the flight table's selection into the flight list. Each selected view row is mapped
 * through the table's row sorter to its model index, and that flight's selected flag is set. The
 * count and the last selected index are then stored on the list, the data is marked changed and
 * the map is redrawn. SelectionThread does the same over every row inside a SwingWorker, showing a
 * modal progress window when the selection grows a lot, and redraws in done.
 */
package zenvefen;

import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JFlightlistTableListener implements ListSelectionListener 
{
	public void valueChanged(ListSelectionEvent e) 
	{
		// Skips the interim events fired while a selection is still changing, so the list and map
		// update once per final selection.
		if(e.getValueIsAdjusting())
			return;
		
		if(e!=null)
		{
			JLogger.log.debug("JFlightlistTable: Refresh selection");
				
					ListSelectionModel selection=((ListSelectionModel)e.getSource());
					
					// Clearing first is needed because the loop below only visits rows between the
					// lowest and highest selected view index, so flights outside that span stay
					// unselected.
					JFlightlist.flightlist.ClearSelection();
					int anz=0;
					int number=-1;
							
					if (!selection.isSelectionEmpty())
					{
						for (int i=selection.getMinSelectionIndex();i<=selection.getMaxSelectionIndex();i++)
						{
			            	
							JLogger.log.info("JFlightlisttable.valueChanged: "+i);
							final int flugnr=JFlightlist.flightTabelle.getRowSorter().convertRowIndexToModel(i);
							JFlightlist.flightlist.list.get(flugnr).SetSelected(selection.isSelectedIndex(i));
							if(selection.isSelectedIndex(i))
							{
								anz++;
								// Ends as the model index of the selected row with the highest
								// view index, or -1 when nothing is selected.
								number=flugnr;
							}
						}
					}
					JFlightlist.flightlist.numberofselectedflights=anz;
					JFlightlist.flightlist.selectedflight=number;
				
					JFlightDataContainer.AddChanges(1);
					Main.SetMapRepositioning();
					Main.Redraw(true, true, true, true,false);
					JLogger.log.debug("JFlightlistTable: Refresh selection finished");
			
		}
	}

	
	public class SelectionThread extends SwingWorker<Integer,Void>
	{
		JCustomProgressWindow progress=new JCustomProgressWindow();
		ListSelectionEvent e;
		
	      public SelectionThread(ListSelectionEvent event)
	      {
	      	e=event;
	      	progress.frame.setModal(true);
	      }

	      
		protected Integer doInBackground() throws Exception
		      {
				ListSelectionModel selection=((ListSelectionModel)e.getSource());
				int nanz=0;
				for (int i=0;i<JFlightlist.flightlist.list.size();i++)
				{	if(selection.isSelectedIndex(i))
						nanz++;
				}
				// Leaves the growth over the previous selection count, e.g. 30 selected rows after
				// 5 gives 25, enough to show the progress window.
				nanz-=JFlightlist.flightlist.numberofselectedflights;
					boolean showprogressbar=(nanz>20);
					if (showprogressbar)
						progress.Show();
					int anz=0;
					int number=-1;
					for (int i=0;i<JFlightlist.flightlist.list.size();i++)
					{
						if (showprogressbar)
							progress.Update(JLocale.International.getString("Wait"), (int)((i+1)*100.0/JFlightlist.flightlist.list.size()));
						final int flugnr=JFlightlist.flightTabelle.getRowSorter().convertRowIndexToModel(i);
						JFlightlist.flightlist.list.get(flugnr).SetSelected(selection.isSelectedIndex(i));
						if(selection.isSelectedIndex(i))
						{
							anz++;
							number=flugnr;
						}
					}
					JFlightlist.flightlist.numberofselectedflights=anz;
					JFlightlist.flightlist.selectedflight=number;
					
					JFlightDataContainer.AddChanges(1);
					
					if (showprogressbar)
						progress.Update(JLocale.International.getString("Wait")+": "+JLocale.International.getString("Redraw"), 100);
					if (showprogressbar)
						progress.Close();
		          return 0;
		      }

		      /**
		       * Runs on the event dispatch thread after doInBackground returns, so the redraw
		       * happens there.
		       */
		      protected void done()
		      {
		    	  JLogger.log.debug("JFlightlistTable: Refresh selection finished");
		    	  Main.SetMapRepositioning();
		    	  Main.Redraw(true, true, true, true,false);
		      }


	};
	
}
