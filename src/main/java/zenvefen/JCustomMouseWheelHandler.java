package zenvefen;

import org.jfree.chart.ChartPanel;

/**
 * Makes the chart panel's mouse wheel and drag zoom act on the time axis only.
 */
public class JCustomMouseWheelHandler {
	public JCustomMouseWheelHandler(ChartPanel panel) {
		// The value axis stays fixed; zooming changes only the shown time span.
		panel.setRangeZoomable(false);
		panel.setDomainZoomable(true);
	}
}
