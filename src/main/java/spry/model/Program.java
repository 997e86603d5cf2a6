/*
 * Names a test program and its revision; the id stays null until setId is called, because the
 * constructor leaves it unset.
 */
package spry.model;

public class Program {
	private Long id;
	private String name;
	private String revision;

	public Program(String name, String revision) {
		this.name = name;
		this.revision = revision;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getRevision() {
		return revision;
	}
}
