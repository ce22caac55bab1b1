// Stand-in for the host platform's SDK (not the real SDK): only what the connectors call, over the
// shared in-memory Repository. Every version of a mapping is its own Mapping with its own id; the
// name and subject are shared. Lookups that find nothing answer -1 or null.
package com.ads.api.util;

import com.ads.api.beans.common.AuditHistory;
import com.ads.api.beans.common.Node;
import com.ads.api.beans.mm.Mapping;
import com.ads.api.beans.mm.MappingSpecificationRow;
import com.ads.api.beans.mm.Project;
import com.ads.api.beans.mm.Subject;
import com.icc.util.RequestStatus;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MappingManagerUtil {

	public MappingManagerUtil(String authToken) {
	}

	private static Repository repo() {
		return Repository.current;
	}

	public Project getProject(int projectId) {
		return Repository.copy(repo().projects.stream().filter(p -> p.getProjectId() == projectId).findFirst().orElse(null));
	}

	public Project getProject(String projectName) {
		return Repository.copy(repo().projects.stream().filter(p -> p.getProjectName().equals(projectName)).findFirst().orElse(null));
	}

	public int getProjectId(String projectName) {
		Project project = getProject(projectName);
		return project == null ? -1 : project.getProjectId();
	}

	public RequestStatus createProject(Project project) {
		Repository.add(repo().projects, project, Project::setProjectId);
		return new RequestStatus("Project created successfully");
	}

	/** All subjects of the project, nested ones included. */
	public ArrayList<Subject> getSubjects(String projectName) {
		int projectId = getProjectId(projectName);
		return Repository.copies(repo().subjects.stream().filter(s -> s.getProjectId() == projectId));
	}

	/** The subject of that name directly under the project. */
	public int getSubjectId(String projectName, String subjectName) {
		return findSubject(getProjectId(projectName), 0, subjectName);
	}

	/** The subject of that name directly under the given project or subject. */
	public int getSubjectId(int parentId, Node.NodeType parentType, String subjectName) {
		if (parentType == Node.NodeType.MM_PROJECT) {
			return findSubject(parentId, 0, subjectName);
		}
		return repo().subjects.stream().filter(s -> s.getSubjectId() == parentId).findFirst()
				.map(parent -> findSubject(parent.getProjectId(), parentId, subjectName)).orElse(-1);
	}

	private int findSubject(int projectId, int parentSubjectId, String subjectName) {
		return Repository.idOrMissing(repo().subjects.stream().filter(s -> s.getProjectId() == projectId
				&& s.getParentSubjectId() == parentSubjectId && s.getSubjectName().equals(subjectName))
				.mapToInt(Subject::getSubjectId));
	}

	public RequestStatus createSubject(Subject subject) {
		if (findSubject(subject.getProjectId(), subject.getParentSubjectId(), subject.getSubjectName()) != -1) {
			return new RequestStatus("Subject already exists");
		}
		Repository.add(repo().subjects, subject, Subject::setSubjectId);
		return new RequestStatus("Subject created successfully");
	}

	/** parentSubjectId 0 creates the subject directly under the project. */
	public RequestStatus createSubject(int projectId, int parentSubjectId, String subjectName) {
		Subject subject = new Subject();
		subject.setProjectId(projectId);
		subject.setParentSubjectId(parentSubjectId);
		subject.setSubjectName(subjectName);
		return createSubject(subject);
	}

	/** Mappings of the project; with includeSubjects also those under its subjects. */
	public ArrayList<Mapping> getMappingsInProject(String projectName, boolean includeSubjects, boolean latestVersionsOnly) {
		int projectId = getProjectId(projectName);
		Stream<Mapping> mappings = repo().mappings.stream()
				.filter(m -> m.getProjectId() == projectId && (includeSubjects || m.getSubjectId() == 0));
		if (latestVersionsOnly) {
			mappings = mappings.filter(m -> latest(m.getSubjectId(), m.getMappingName()) == m);
		}
		return Repository.copies(mappings);
	}

	/** Every version of the mappings directly under the project or subject, oldest first. */
	public ArrayList<Mapping> getMappings(int parentId, Node.NodeType parentType) {
		return Repository.copies(repo().mappings.stream()
				.filter(m -> parentType == Node.NodeType.MM_PROJECT ? m.getProjectId() == parentId && m.getSubjectId() == 0
						: m.getSubjectId() == parentId)
				.sorted(Comparator.comparing(Mapping::getMappingSpecVersion)));
	}

	public Mapping getMapping(int mappingId) {
		return Repository.copy(repo().mappings.stream().filter(m -> m.getMappingId() == mappingId).findFirst().orElse(null));
	}

	public Mapping getMapping(int mappingId, boolean withSpecifications) {
		Mapping mapping = getMapping(mappingId);
		if (mapping != null && !withSpecifications) {
			mapping.setMappingSpecifications(new ArrayList<MappingSpecificationRow>());
		}
		return mapping;
	}

	public Mapping getMapping(int parentSubjectId, Node.NodeType parentType, String mappingName, float version) {
		return getMappings(parentSubjectId, parentType).stream()
				.filter(m -> m.getMappingName().equals(mappingName) && m.getMappingSpecVersion() == version).findFirst()
				.orElse(null);
	}

	/** The id of the latest version of the mapping of that name in the subject. */
	public int getMappingId(int subjectId, String mappingName, Node.NodeType parentType) {
		Mapping mapping = latest(subjectId, mappingName);
		return mapping == null ? -1 : mapping.getMappingId();
	}

	private Mapping latest(int subjectId, String mappingName) {
		return repo().mappings.stream().filter(m -> m.getSubjectId() == subjectId && m.getMappingName().equals(mappingName))
				.max(Comparator.comparing(Mapping::getMappingSpecVersion)).orElse(null);
	}

	public RequestStatus createMapping(Mapping mapping) {
		if (getMappingId(mapping.getSubjectId(), mapping.getMappingName(), Node.NodeType.MM_SUBJECT) != -1) {
			return new RequestStatus("Mapping already exists");
		}
		store(mapping, 1.0f);
		return new RequestStatus("Mapping created successfully");
	}

	/** Saves a copy of the mapping as its next version. */
	public RequestStatus versionMapping(Mapping mapping) {
		Mapping latest = latest(mapping.getSubjectId(), mapping.getMappingName());
		store(mapping, latest.getMappingSpecVersion() + 1);
		return new RequestStatus("Mapping versioned successfully");
	}

	private void store(Mapping mapping, float version) {
		Mapping stored = Repository.add(repo().mappings, mapping, Mapping::setMappingId);
		stored.setMappingSpecVersion(version);
		stored.setMappingSpecifications(new ArrayList<MappingSpecificationRow>());
		addMappingSpecifications(stored.getMappingId(), mapping.getMappingSpecifications());
	}

	public RequestStatus addMappingSpecifications(int mappingId, ArrayList<MappingSpecificationRow> rows) {
		Mapping mapping = stored(mappingId);
		for (MappingSpecificationRow row : rows) {
			Repository.add(mapping.getMappingSpecifications(), row, MappingSpecificationRow::setMappingSequenceId);
		}
		touch(mapping);
		return new RequestStatus("Mapping specifications added successfully");
	}

	public RequestStatus deleteMappingSpecifications(int mappingId) {
		Mapping mapping = stored(mappingId);
		mapping.getMappingSpecifications().clear();
		touch(mapping);
		return new RequestStatus("Mapping specifications deleted successfully");
	}

	/** Saves rows that already exist, found by their mapping sequence id. */
	public RequestStatus updateMappingSpecifications(ArrayList<MappingSpecificationRow> rows) {
		List<Integer> ids = rows.stream().map(MappingSpecificationRow::getMappingSequenceId).collect(Collectors.toList());
		for (Mapping mapping : repo().mappings) {
			ArrayList<MappingSpecificationRow> specifications = mapping.getMappingSpecifications();
			if (specifications.stream().anyMatch(r -> ids.contains(r.getMappingSequenceId()))) {
				specifications.replaceAll(r -> ids.contains(r.getMappingSequenceId())
						? Repository.copy(rows.get(ids.indexOf(r.getMappingSequenceId()))) : r);
				touch(mapping);
			}
		}
		return new RequestStatus("Mapping specifications updated successfully");
	}

	private static Mapping stored(int mappingId) {
		return repo().mappings.stream().filter(m -> m.getMappingId() == mappingId).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Invalid MappingId " + mappingId));
	}

	private static void touch(Mapping mapping) {
		AuditHistory auditHistory = new AuditHistory();
		auditHistory.setLastModifiedDate(new Timestamp(System.currentTimeMillis()));
		mapping.setAuditHistory(auditHistory);
	}
}
