/*
 * Shared shape for task notices; each shown implementation returns one of the three TYPE constants
 * from getType.
 */
package conn.worker.yi_qizhuang.module;

public interface IMessageItem {
	public String TYPE_START = "start";
	public String TYPE_END = "end";
	public String TYPE_COMPLETE = "finish";
	
	public String getType();
	
	public int getIconResource();
	
	public String getTitle();

	public String getDetail();
	
	public String getTime();
	
	public String getUrl();
}
