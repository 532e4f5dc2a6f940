package zenvefen;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.time.Year;

/**
 * Date axis of a categorical statistics chart: category i is drawn at the year 1970+i, and the
 * axis shows the category's label there instead of the year.
 */
public class JCustomDateAxis extends DateAxis {
	List<String> labels;

	public JCustomDateAxis(String label, List<String> labels) {
		super(label);
		this.labels=labels;
	}

	/**
	 * One tick per label, at the middle of year 1970+i; label 2, for example, sits at mid-1972.
	 * Ticks outside the visible range are dropped.
	 */
	public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
		List<DateTick> ticks=new ArrayList<DateTick>();
		boolean vertical=isVerticalTickLabels();
		boolean top=edge==RectangleEdge.TOP;
		TextAnchor anchor=vertical?TextAnchor.CENTER_RIGHT:(top?TextAnchor.BOTTOM_CENTER:TextAnchor.TOP_CENTER);
		// Vertical labels are turned a quarter turn, towards the axis on both the top and the
		// bottom edge.
		double angle=vertical?(top?Math.PI/2:-Math.PI/2):0;
		for (int i=0;i<labels.size();i++) {
			long middle=new Year(1970+i).getMiddleMillisecond();
			if (getRange().contains(middle))
				ticks.add(new DateTick(new Date(middle), labels.get(i), anchor, anchor, angle));
		}
		return ticks;
	}
}
