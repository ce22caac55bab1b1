// Part of the stand-in for the host platform's SDK (not the real SDK): the one in-memory
// repository that SystemManagerUtil, MappingManagerUtil and KeyValueUtil share. A run can load it
// from a JSON file and print it back.
package com.ads.api.util;

import com.ads.api.beans.mm.Mapping;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.mm.Project;
import com.ads.api.beans.mm.Subject;
import com.ads.api.beans.sm.SMColumn;
import com.ads.api.beans.sm.SMEnvironment;
import com.ads.api.beans.sm.SMSystem;
import com.ads.api.beans.sm.SMTable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ObjIntConsumer;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class Repository {

	public List<SMSystem> systems = new ArrayList<SMSystem>();
	public List<SMEnvironment> environments = new ArrayList<SMEnvironment>();
	public List<SMTable> tables = new ArrayList<SMTable>();
	public List<SMColumn> columns = new ArrayList<SMColumn>();
	public List<Project> projects = new ArrayList<Project>();
	public List<Subject> subjects = new ArrayList<Subject>();
	public List<Mapping> mappings = new ArrayList<Mapping>();
	/** Key-values by "objectType:objectId". */
	public Map<String, Map<String, String>> keyValues = new LinkedHashMap<String, Map<String, String>>();

	private static final ObjectMapper MAPPER = new ObjectMapper().setVisibility(JsonMethod.FIELD, Visibility.ANY)
			.configure(SerializationConfig.Feature.INDENT_OUTPUT, true);
	static Repository current = new Repository();

	/** The repository that the utils work on. */
	public static Repository current() {
		return current;
	}
	private static int lastId;

	public static void load(String jsonFile) throws IOException {
		current = MAPPER.readValue(new File(jsonFile), Repository.class);
		lastId = Stream.of(current.systems.stream().mapToInt(SMSystem::getSystemId),
				current.environments.stream().mapToInt(SMEnvironment::getEnvironmentId),
				current.tables.stream().mapToInt(SMTable::getTableId),
				current.columns.stream().mapToInt(SMColumn::getColumnId),
				current.projects.stream().mapToInt(Project::getProjectId),
				current.subjects.stream().mapToInt(Subject::getSubjectId),
				current.mappings.stream().mapToInt(Mapping::getMappingId),
				current.mappings.stream().flatMap(m -> m.getMappingSpecifications().stream())
						.mapToInt(MappingSpecificationRow::getMappingSequenceId))
				.flatMapToInt(s -> s).max().orElse(0);
	}

	public static void reset() {
		current = new Repository();
		lastId = 0;
	}

	public static String print() throws IOException {
		return MAPPER.writeValueAsString(current);
	}

	/** Stores a copy of the bean under a new id and returns the stored copy. */
	public static <T> T add(List<T> list, T bean, ObjIntConsumer<T> setId) {
		T stored = copy(bean);
		setId.accept(stored, ++lastId);
		list.add(stored);
		return stored;
	}

	/** Callers get copies, so a change counts only once it is saved through a util. */
	@SuppressWarnings("unchecked")
	static <T> T copy(T bean) {
		return bean == null ? null : (T) MAPPER.convertValue(bean, bean.getClass());
	}

	static <T> ArrayList<T> copies(Stream<T> beans) {
		ArrayList<T> list = new ArrayList<T>();
		beans.forEach(bean -> list.add(copy(bean)));
		return list;
	}

	static int idOrMissing(IntStream ids) {
		return ids.findFirst().orElse(-1);
	}
}
