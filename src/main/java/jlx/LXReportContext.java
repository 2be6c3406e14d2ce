/*
 * Contract for an object that exposes its owning frame and a current report, and accepts a report
 * options window.
 */
package jlx;

public interface LXReportContext
{
    public JLXFrame frame();

    public LXReport report();
    public void setReport(LXReport r);

    public void setOptions(LXReportOptionsFrame o);
}
