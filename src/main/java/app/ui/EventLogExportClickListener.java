/*
 * On click, copies the rows of the panel adapter's cursor and exports them on the thread-pool
 * executor through a ReportExporter named "EventLogExport".
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;

final class EventLogExportClickListener implements View.OnClickListener{

	private OptionPanel panel;

	EventLogExportClickListener(OptionPanel panel){
		this.panel=panel;
	}
	
	@Override
	public final void onClick(View v) {

		
		ReportExporter task=new ReportExporter(this.panel.getActivity(), "EventLogExport");
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ReportExporter.copyRows(this.panel.adapter.getCursor()));
		
		
	}

}
