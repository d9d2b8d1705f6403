// Stand-in for the host's print framework: implemented by the print preview window that a print panel's document is prepared for (print panels embed live components for it).
package output.render.preview;

public interface PreviewTarget
{
}
