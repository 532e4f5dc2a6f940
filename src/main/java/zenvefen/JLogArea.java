package zenvefen;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j appender that writes the program's log into a text area, shown by the Logger view.
 */
public class JLogArea extends AppenderSkeleton {
	public JTextArea log_area=new JTextArea();

	public JLogArea() {
		setLayout(new EnhancedPatternLayout(JLogger.logpattern));
		log_area.setEditable(false);
	}

	protected void append(LoggingEvent event) {
		// The event is formatted on the logging thread, so the lambda only carries the finished
		// line.
		final String line=getLayout().format(event);
		// Events can come from any thread, so the text area is changed only on the Swing event
		// thread.
		SwingUtilities.invokeLater(() -> log_area.append(line));
	}

	public void close() {
	}

	public boolean requiresLayout() {
		return true;
	}
}
