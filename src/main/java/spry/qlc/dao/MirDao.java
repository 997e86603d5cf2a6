package spry.qlc.dao;

import java.util.List;
import java.util.Optional;

import spry.reader.stdf.MIR;

/**
 * Data access for MIR records under the AbstractSqlDao contract.
 */
public class MirDao extends AbstractSqlDao<MIR> {

	@Override
	public Optional<MIR> get(long id) {
		return Optional.empty();
	}

	@Override
	public List<MIR> getAll() {
		return null;
	}

	@Override
	public boolean save(MIR t) {
		return false;
	}

	@Override
	public void delete(MIR t) {

	}

	@Override
	public void createTable() {

	}

}
